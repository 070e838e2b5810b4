/*
 * Shows monthly work-log entries from the report-list endpoint as an expandable list, with one
 * group per key of the reply's data object. The constructor inflates the layout and wires the
 * list, then calls loadData. loadData redraws from the cached last successful reply, shows a
 * progress dialog and POSTs with the login token. On type 1, getDTOArray rebuilds the group and
 * childJson lists that the inner adapter reads, and the reply becomes the new cache. A tap on a
 * row opens the log detail screen, and pull-to-refresh repeats loadData.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.WorkLogDetailActivity;
import com.evnelor.forestactivity.entity.LogEntry;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.ui.XListViewFoot;
import com.evnelor.forestactivity.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListViewFoot listener, so a pull on the list calls onRefresh.
 */
public class WorkMonthLogFragment extends RelativeLayout implements XListViewFoot.IXListViewListener{

	/**
	 * Name of the private preferences file that caches the last successful raw reply under
	 * CONTENT.
	 */
	private static final String WORK_MONTHLOG_LIST = "WORK_MONTHLOG_LIST";

	private Context mContext;	
	private SharedPreferences mSharedPreferences;
	
	private final static String CONTENT = "CONTENT";
	/**
	 * Stays null until getDTOArray first sees non-empty data. Every use checks it for null first.
	 */
	private ContactsInfoAdapter expandableListAdapter;
	private XListViewFoot mXlistView;
	private LayoutInflater mInflater;
	
	/** 组列表的数据 */
	private List<String> group = new ArrayList<String>();
	/** 子列表的数据 */
	private List<List<LogEntry>> childJson = new ArrayList<List<LogEntry>>();
	/**
	 * The layout is inflated before initView looks up its children. The preferences are opened
	 * before loadData reads the cache.
	 */
	public WorkMonthLogFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.info_fragment, this);
		mSharedPreferences = context.getSharedPreferences(WORK_MONTHLOG_LIST, context.MODE_PRIVATE);
		initView();		
		loadData();
	}
	
	
	public WorkMonthLogFragment(Context context) {
		this(context, null);
	}
	public WorkMonthLogFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private void initView() {
		findViewById(R.id.action_bar_lay).setVisibility(View.GONE);
		findViewById(R.id.info_fragment_search_view).setVisibility(View.GONE);
	
		mXlistView = (XListViewFoot) findViewById(R.id.info_framgment_xlistview);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Turns on the footer load gesture, which calls onLoadMore.
		mXlistView.setPullLoadEnable(true);
		mXlistView.setXListViewListener(this);
		
		// The group and child positions index childJson directly to find the tapped log's id.
		mXlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {			
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosotion, int childPosotion, long id) {
				
				Intent intent = new Intent();			
			    intent.putExtra("ID", childJson.get(groupPosotion).get(childPosotion).getId());	
			    intent.setClass(mContext, WorkLogDetailActivity.class);   
			    // Besides the ID, the detail screen also receives this label as the type extra.
			    intent.putExtra("type", "月报详情"); 
			    mContext.startActivity(intent);
				
				// Returning false reports the click as not handled.
				return false;
				
			}
		});
	}
	
	public void loadData(){
		// Shows the cached reply while the request runs. The empty-string default means nothing is
		// cached yet.
		if(!TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
			getDTOArray(mSharedPreferences.getString(CONTENT, ""));
		}
		// 文字提示符显示与隐藏
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("type", "3");
		params.addBodyParameter("bymonth", "1");
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,UrlEntry.WORK_REPORT_LIST_URL,
		                 params,
		                 new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaaa", " getwork responseInfo.result = " + responseInfo.result);
				// 隐藏等待提示
				setProgressDialog(false);

				// No check for a missing type is made here. A missing or non-numeric type makes
				// parseInt throw before the switch and before onLoad.
				int resultType = Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result).get("type"));
				String message = ActionItems.getdatatoArray1(responseInfo.result).get("message");
		        switch(resultType)
		        {
		            // The server message is shown, and the list and cache stay as they were.
		            case 0:
		            	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		            	break;
		            // Rebuilds the list, then stores the raw reply as the cache for the next
		            // loadData.
		            case 1:
		            	getDTOArray(responseInfo.result);
		            	SharedPreferences.Editor mEdit = mSharedPreferences.edit();		
						mEdit.putString(CONTENT, responseInfo.result);
						mEdit.commit();
		            	break;
		            // Blanks the stored login fields in LOGIN_SP and opens the login screen. The
		            // local mSharedPreferences shadows the field, so the list cache is kept.
		            case -1:	//未登录
		            	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		            	Intent intent = new Intent(mContext,LoginActivity.class);
		            	SharedPreferences mSharedPreferences = mContext.getSharedPreferences("LOGIN_SP",Context.MODE_MULTI_PROCESS);
		    			SharedPreferences.Editor edit = mSharedPreferences.edit();
		    			edit.putString("LOGIN_ID", "");
		    			edit.putString("LOGIN_TOKEN", "");
		    			edit.putString("UPTIME", "");
		    			edit.putString("ROLE", "");
		    			edit.putString("PHOTO", "");
		    			edit.commit();
		            	mContext.startActivity(intent);
		            	break;
		        }
		      
		        // Runs for every type value the switch sees, including unmatched ones.
		        onLoad();
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 隐藏等待提示
				setProgressDialog(false);
				// Dismisses the dialog and stops refresh so the list does not stay in its loading
				// state.
				onLoad();
				Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_LONG).show();
			}

    		
    	});	
		
	}
	
	
	
	/**
	 * Expects {"data":{"<group title>":[log, ...], ...}}. The rewrite below applies to the whole
	 * reply text. For example, {"type":"1","data":[]} becomes {"type":"1","data":''}. org.json
	 * reads '' as an empty string, which the check below catches.
	 */
	@SuppressLint("NewApi")
	public void getDTOArray(String responseInfo)
	{   
		// 将空数组替换为空字符串，以便判断data是否为空
		String jsonString = responseInfo.replace("[]", "''");
		 
		 // The lists are cleared before parsing, so a failed parse leaves no old rows in them.
		 group.clear();
    	 childJson.clear();
	     try 
	     {   			    	      
	           JSONObject jobj = new JSONObject(jsonString);
	           // True only for non-empty data. Empty data skips to the else branch, which just
	           // notifies the adapter so cleared rows disappear.
	           if(!jobj.get("data").toString().equals(""))
	           {			    

	        	   // Re-parses data from its string form. A data value that is not an object
	        	   // throws and is caught below.
	        	   JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
	        	   Iterator<String> iter = jobj1.keys();
		    	   
		    	   while(iter.hasNext()){
		    		   List<LogEntry> childJsonItem = new ArrayList<LogEntry>();
		    		   String key = iter.next();
		    		   // The key is added before its children are parsed.
		    		   group.add(key);
		    		   // optJSONArray returns null when the value is not an array, such as a ''
		    		   // left by the [] rewrite. The guard in the loop then stops at once, and the
		    		   // group gets an empty child list.
		    		   JSONArray jArrData = jobj1.optJSONArray(key);			    
					   for (int i = 0; jArrData != null && i < jArrData.length(); i++) 
					   {				           
					      JSONObject jobj2 = jArrData.optJSONObject(i);
					      GsonBuilder gsonb = new GsonBuilder();
					      Gson gson = gsonb.create();	    
					      // Gson maps each JSON object's fields onto a LogEntry.
					      LogEntry logEntry = gson.fromJson(jobj2.toString(), LogEntry.class);
					      childJsonItem.add(logEntry);
					      
					   }
					   childJson.add(childJsonItem);
		    	   }
		    	   
		    	   // On the first data, the adapter is created and attached. Later parses only
		    	   // notify it.
		    	   if (expandableListAdapter == null) {
						expandableListAdapter = new ContactsInfoAdapter();
						mXlistView.setAdapter(expandableListAdapter);
					} else {
						expandableListAdapter.notifyDataSetChanged();
					}
					// Expands every group so the rows show without a tap.
					for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
						mXlistView.expandGroup(i);
				    }                     		           
	           } else if (expandableListAdapter != null) {
	           	expandableListAdapter.notifyDataSetChanged();
	           }
	         }
	           
	    catch (Exception e) {
		     e.printStackTrace();	   
	     }
	 }
	
	
	
	
	/**
	 * Holds the dialog now on screen, or null when none is showing.
	 */
	private LeProgressDialog mProgressDialog;
	/**
	 * Any showing dialog is dismissed and dropped first, so at most one exists.
	 * setProgressDialog(false) only dismisses. getProgressDialog may return null, and that case is
	 * guarded before show.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;

		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(mContext,
					R.string.loading, true);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}

		}

	}
	
	
	@Override
	public void onRefresh() {
		loadData();
	}
	@Override
	public void onLoadMore() {
	}
	/**
	 * Sets the current time, formatted as year, month, day and time, as the refresh label, then
	 * stops the pull-to-refresh header.
	 */
	private void onLoad() {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     "); 
		Date   curDate   =   new   Date(System.currentTimeMillis()); 
		String   str   =   formatter.format(curDate); 
		mXlistView.setRefreshTime(str);
		mXlistView.stopRefresh();		    
	}
	
	/**
	 * Reads the outer group and childJson lists live. Changes to them need notifyDataSetChanged.
	 */
	class ContactsInfoAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childJson.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions that shift after each rebuild, which is why hasStableIds returns
			// false.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childJson.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean lastChild,
				View view, ViewGroup parent) {			
			LogEntry logEntry = new LogEntry();
			// The entry at these positions is what the row shows, so the instance created on the
			// line above is never read.
			logEntry = childJson.get(groupPosition).get(childPosition);
			view = mInflater.inflate(R.layout.info_fragment_list_item, null);

			TextView mTitle = (TextView) view.findViewById(R.id.info_list_name_text);
			TextView mInfo = (TextView) view.findViewById(R.id.info_list_type_text);
			TextView mTitle2 = (TextView) view.findViewById(R.id.info_list_name_text2);
			mTitle2.setVisibility(View.VISIBLE);
			TextView mInfo2 = (TextView) view.findViewById(R.id.info_list_type_text2);
			String title = logEntry.getEmployee_name();						
			mTitle.setText(title);
			// 创建时间
            String data =  logEntry.getTime().substring(5,16);    
            mTitle2.setText(data);
			getResources().getString(R.string.info_create_data_text);
			// 回复数
			String replayCount = logEntry.getReply_num();
			// The reply count is shown after the info_reply_count label.
			mInfo2.setText(getResources().getString(R.string.info_reply_count) + replayCount);
			String info = logEntry.getContent();
			mInfo.setText(info);
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view,
				ViewGroup parent) {
			view = mInflater.inflate(R.layout.info_select_group_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.info_select_group_image);
			// GONE hides the icon and removes its space from the row.
			img.setVisibility(View.GONE);
			TextView mInfo = (TextView) view.findViewById(R.id.info_select_group_text);
			mInfo.setText(group.get(groupPosition));
		
			
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}
