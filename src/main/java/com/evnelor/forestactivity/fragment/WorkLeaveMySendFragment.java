/*
 * Shows leave entries fetched from the leave-list endpoint as an expandable list, with one group
 * per key of the reply's data object and one row per entry under that key. The constructor
 * inflates the layout and wires the list, then calls loadData. loadData first redraws from the
 * last successful reply cached in private SharedPreferences, then POSTs with the login token. A
 * reply of type 1 goes through getDTOArray, which rebuilds the group and childJson lists that the
 * inner adapter reads, and is then saved as the new cache. Pull-to-refresh calls loadData again,
 * and onLoad stops the refresh header after each reply.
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
import com.evnelor.forestactivity.WorkLeaveDetailActivity;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.entity.WorkLeaveEntry;
import com.evnelor.forestactivity.ui.ExpendableXListView;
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
 * Used as a page view. It implements the list's refresh listener so that a pull gesture reloads
 * the data.
 */
public class WorkLeaveMySendFragment extends RelativeLayout implements ExpendableXListView.IXListViewListener{

	/**
	 * Name of the private preferences file that holds the last successful raw reply under the
	 * CONTENT key.
	 */
	private static final String WORK_TASK_SEND_LIST = "WORK_LEAVE_SEND_LIST";

	private Context mContext;
	
	private SharedPreferences mSharedPreferences;
	private final static String CONTENT = "CONTENT";
	/**
	 * Stays null until getDTOArray first parses a non-empty data object. Later parses only notify
	 * it, so every use checks it for null first.
	 */
	private ContactsInfoAdapter expandableListAdapter;
	private ExpendableXListView mXlistView;
	private LayoutInflater mInflater;
	
	/** 组列表的数据 */
	private List<String> group = new ArrayList<String>();
	/** 子列表的数据 */
	private List<List<WorkLeaveEntry>> childJson = new ArrayList<List<WorkLeaveEntry>>();
	
	
	/**
	 * The order matters here. The layout must be inflated before initView can find its children,
	 * and the preferences must be opened before loadData reads the cache.
	 */
	public WorkLeaveMySendFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		inflate(context, R.layout.task_fragment, this);
		mSharedPreferences = context.getSharedPreferences(WORK_TASK_SEND_LIST, context.MODE_PRIVATE);
		
		initView();
		
		loadData();
	}
	public WorkLeaveMySendFragment(Context context) {
		this(context, null);
	}
	public WorkLeaveMySendFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private void initView() {
		findViewById(R.id.action_bar_lay).setVisibility(View.GONE);
		findViewById(R.id.info_fragment_search_view).setVisibility(View.GONE);
	
		mXlistView = (ExpendableXListView) findViewById(R.id.info_framgment_xlistview);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mXlistView.setXListViewListener(this);
		// The group and child positions index childJson directly. The tapped row's entry id is
		// passed to the detail screen as the ID extra.
		mXlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {			
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosotion, int childPosotion, long id) {
				
				Intent intent = new Intent();			
		        intent.putExtra("ID", childJson.get(groupPosotion).get(childPosotion).getId());
				intent.setClass(mContext, WorkLeaveDetailActivity.class);
			    mContext.startActivity(intent);
				// Returning false reports the click as not handled.
				return false;
			}
		});
	}
	
	public void loadData(){
		// Redraws from the cached reply so the list is not blank while the request runs. The
		// empty-string default means nothing is cached yet, so this step is skipped.
		if(!TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
			getDTOArray(mSharedPreferences.getString(CONTENT, ""));
		}
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("type", "toother");
		params.addBodyParameter("bystatus", "1");
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,UrlEntry.WORK_LEAVE_LIST_URL,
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
				Log.i("aaaa", " sendwork responseInfo.result = " + responseInfo.result);
				setProgressDialog(false);

				// A reply with no type field is handled like a network failure: the loading_fail
				// toast appears and refresh stops. The raw reply is passed as the message.
				if (ActionItems.getdatatoArray1(responseInfo.result).get("type") == null) {
					onFailure(null, responseInfo.result);
					return;
				}
				// A non-numeric type value makes parseInt throw here.
				int resultType = Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result).get("type"));
				String message = ActionItems.getdatatoArray1(responseInfo.result).get("message");
		        switch(resultType)
		        {
		            // The server message is shown, and both the list and the cache stay as they
		            // were.
		            case 0:
		            	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		            	break;
		            // The list is rebuilt first, and then the raw reply replaces the cache. The
		            // next loadData therefore starts from this reply.
		            case 1:
		            	getDTOArray(responseInfo.result);
		            	SharedPreferences.Editor mEdit = mSharedPreferences.edit();		
						mEdit.putString(CONTENT, responseInfo.result);
						mEdit.commit();
		            	break;
		            // The stored login fields in LOGIN_SP are blanked and the login screen opens.
		            // The local mSharedPreferences shadows the field, so the cached list is not
		            // touched.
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
		      
		        // Runs for types 0, 1 and -1, and also for any other type value, because unmatched
		        // values fall through the switch.
		        onLoad();
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				setProgressDialog(false);
				onLoad();
				Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_LONG).show();
			}
    		
    	});	
		
	}
	
	
	
	/**
	 * Expects a reply shaped like {"data":{"<group title>":[entry, ...], ...}}. For example, data
	 * holding "A" with two entries and "B" with one entry gives two expanded groups with 2 and 1
	 * rows. A data value of [] leaves the list empty.
	 */
	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString)
	{    	
	     try 
	     {   			
	    	  // Clears and notifies up front, so old rows vanish even when the parse below fails.
	    	  group.clear();
	    	  childJson.clear();
	    	  if (expandableListAdapter != null) expandableListAdapter.notifyDataSetChanged();
	           JSONObject jobj = new JSONObject(jsonString);
	           // An empty JSONArray prints as "[]", so empty data skips straight past the rebuild.
	           if(!jobj.get("data").toString().equals("[]"))
	           {			    

	        	   // Re-parses data from its string form. A non-empty array throws here and lands
	        	   // in the catch, which leaves the list empty.
	        	   JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
	        	   Iterator<String> iter = jobj1.keys();
		    	   
		    	   while(iter.hasNext()){
		    		   List<WorkLeaveEntry> childJsonItem = new ArrayList<WorkLeaveEntry>();
		    		   String key = iter.next();
		    		   JSONArray jArrData = jobj1.getJSONArray(key);			    
					   for (int i = 0; i < jArrData.length(); i++) 
					   {				           
					      JSONObject jobj2 = jArrData.optJSONObject(i);
					      // Gson maps each JSON object's fields onto a WorkLeaveEntry.
					      GsonBuilder gsonb = new GsonBuilder();
					      Gson gson = gsonb.create();	    
					      WorkLeaveEntry mComNotifyEntry = gson.fromJson(jobj2.toString(), WorkLeaveEntry.class);
					      childJsonItem.add(mComNotifyEntry);
					      Log.i("aaaa"," jobj2 = "+jobj2);
					      
					   }
					   // The key and its children are appended together, so index i of group and
					   // index i of childJson always describe the same group. If getJSONArray
					   // throws for a key, neither list is added to.
					   group.add(key);
					   childJson.add(childJsonItem);
		    	   }
		    	   
		    	   // On the first data, the adapter is created and attached. After that, a notify
		    	   // is enough, because the adapter reads the lists live.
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
	           }
	           
	    }  catch (Exception e) {
		     e.printStackTrace();	   
		     // The adapter is notified after a failed parse because the lists may be part-built.
		     if (expandableListAdapter != null) expandableListAdapter.notifyDataSetChanged();
	     }
		 
	 }
	
	private void setProgressDialog(boolean isShow) {
	}
	
	
	@Override
	public void onRefresh() {
		loadData();
	}
	@Override
	public void onLoadMore() {
	}
	/**
	 * Formats the current time as year, month and day, then hours, minutes and seconds. It sets
	 * that as the refresh label and stops the pull-to-refresh header.
	 */
	private void onLoad() {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     "); 
		Date   curDate   =   new   Date(System.currentTimeMillis()); 
		String   str   =   formatter.format(curDate); 
		mXlistView.setRefreshTime(str);
		mXlistView.stopRefresh();		    
	}
	
	/**
	 * Reads the outer group and childJson lists directly and holds no copy. Any change to those
	 * lists needs notifyDataSetChanged before the list redraws.
	 */
	class ContactsInfoAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childJson.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions. They shift whenever the lists are rebuilt, which is why
			// hasStableIds returns false.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childJson.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean lastChild,
				View view, ViewGroup parent) {			
			WorkLeaveEntry mLeaveEntry = new WorkLeaveEntry();
			mLeaveEntry = childJson.get(groupPosition).get(childPosition);
			view = mInflater.inflate(R.layout.info_fragment_list_item, null);

			TextView mTitle = (TextView) view.findViewById(R.id.info_list_name_text);
			TextView mInfo = (TextView) view.findViewById(R.id.info_list_type_text);
			TextView mType = (TextView) view.findViewById(R.id.info_list_type_text2);
			TextView mTime = (TextView) view.findViewById(R.id.info_list_name_text2);
			

			// 创建时间
			mTime.setVisibility(View.VISIBLE);
			String title = mLeaveEntry.getEmployee_name();
			String info = mLeaveEntry.getReason();
			String type = mLeaveEntry.getStatus_desc();
		    // Keeps characters 5 to 15. A time in the form yyyy-MM-dd HH:mm:ss therefore shows as
		    // MM-dd HH:mm. A create_time shorter than 16 characters throws
		    // StringIndexOutOfBoundsException.
		    String time =  mLeaveEntry.getCreate_time().substring(5,16);
			
			mTitle.setText(title);
			mInfo.setText(info);
			mType.setText(type);
			mTime.setText(time);
			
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
			// INVISIBLE hides the icon but keeps its space in the row.
			img.setVisibility(View.INVISIBLE);
			TextView mInfo = (TextView) view.findViewById(R.id.info_select_group_text);
			mInfo.setText(group.get(groupPosition));
			// A group whose title equals the work_task_no_done string is drawn in red.
			if(group.get(groupPosition).equals(getResources().getString(R.string.work_task_no_done)))
			{
				mInfo.setTextColor(getResources().getColor(R.color.red));
			}
			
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
