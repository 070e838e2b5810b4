/*
 * A pull-to-refresh contact list that posts the stored login token to the mailing-list address and
 * groups the returned people by their department_name_list value in an expandable list, one group
 * per department. The constructor inflates the layout, wires the list and queues the first
 * loadData on the thread pool. A pull on the header calls loadData again. On a type 1 reply,
 * getDTOArray rebuilds group and childJson in place and caches the raw text. MyHandler then
 * attaches or refreshes the adapter and asks the owning MailListFragment to rebuild its search
 * view.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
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
import com.evnelor.forestactivity.MailListDetailActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.MailListEntry;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.test.ThreadPoolUtils;
import com.evnelor.forestactivity.ui.ExpendableXListView;
import com.evnelor.forestactivity.ui.LeProgressDialog;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailListNoCompairFragment extends RelativeLayout implements ExpendableXListView.IXListViewListener  {
	private Context mContext;
	private ExpendableXListView mListView;
	private LayoutInflater mInflater;
	private ContactsInfoAdapter expandableListAdapter;
	/**
	 * Department names, one per group row, at the same index as the matching childJson entry. They
	 * come out of a HashSet, so group order can differ from one load to the next.
	 */
	public List<String> group = new ArrayList<String>();
	/**
	 * People per department: childJson.get(i) holds every entry whose department_name_list equals
	 * group.get(i). Both lists are cleared and refilled in place, so the adapter keeps reading the
	 * same list objects.
	 */
	private List<List<MailListEntry>> childJson= new ArrayList<List<MailListEntry>>();
	private SharedPreferences mSharedPreferences;
	/**
	 * Name of the preferences file; the text of the last type 1 response is stored in it under the
	 * CONTENT key.
	 */
	private static final String MAIL_LIST_NO = "MAIL_LIST_NO";
	private static final String CONTENT = "CONTENT";
	private MyHandler myHandler;
	private LeProgressDialog mProgressDialog;
	/**
	 * Returns the live field, so a caller sees each reload's contents.
	 */
	public List<List<MailListEntry>> getChildJson() {
		return childJson;
	}
	private MailListFragment mMailListFragment;
	/**
	 * MyHandler calls initSearchView on this reference after every load, so it has to be set
	 * before the first response is handled.
	 */
	public void setFragment(MailListFragment thisFragment){
		
		mMailListFragment = thisFragment;
	}
	public MailListNoCompairFragment(Context context) {
		this(context, null);

	}

	public MailListNoCompairFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * Every constructor ends here. The layout must be inflated before initView looks up the list,
	 * and myHandler must exist before the pooled load can reach getDTOArray and send to it.
	 */
	public MailListNoCompairFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.com_mail_nocompair_fragment, this);
		mSharedPreferences = mContext.getSharedPreferences(MAIL_LIST_NO, Context.MODE_PRIVATE);
		initView();
		myHandler = new MyHandler();
		// The first load runs on a pool thread, which is why loadData posts the dialog creation to
		// the main looper.
		ThreadPoolUtils.execute(new MyRunnable());
	}

	private void initView() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (ExpendableXListView) this
				.findViewById(R.id.mail_expendable_list);
		mListView.setPullRefreshEnable(true);
		// Registers this view for the pull header, so a pull reaches onRefresh.
		mListView.setXListViewListener(this);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosition, int childPosition, long arg4) {
				// The two positions index the parallel group and childJson lists. The tapped
				// person's fields go to the detail screen as extras. Returning false leaves the
				// click unconsumed.
				MailListEntry mComNotifyEntry = childJson.get(groupPosition).get(childPosition);
				Intent intent = new Intent();
				intent.putExtra("NAME", mComNotifyEntry.getName());
				intent.putExtra("DEPATMENT", mComNotifyEntry.getDepartment_name());
				intent.putExtra("PRISE", mComNotifyEntry.getEnterprise_id());
				intent.putExtra("PHONE", mComNotifyEntry.getPhone());
				intent.putExtra("ROLE", mComNotifyEntry.getRole());
				intent.putExtra("RECEIVEID", mComNotifyEntry.getId());
				intent.setClass(mContext,MailListDetailActivity.class);
				mContext.startActivity(intent);
				
				return false;
			}
		});

	}

	
	/**
	 * Sends one POST carrying the stored login token. The reply's type selects the branch: -1
	 * clears the saved login and opens the login screen, 0 shows the server's message, and 1
	 * rebuilds the lists and caches the text.
	 */
	public void loadData(boolean flag) {
		// 首次加载在线程池里，对话框要在主线程创建
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				setProgressDialog(true);
			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.MAIL_LIST_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {


					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						setProgressDialog(false);
						int i=Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result).get("type"));		
	    				String message=ActionItems.getdatatoArray1(responseInfo.result).get("message");
	    				switch (i) {
						case -1: {
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		    				Intent intent = new Intent(mContext ,LoginActivity.class);
		    				// Blanks the five login fields in LOGIN_SP, the same file
		    				// MyGuijiFragment reads its token from. The session therefore reads as
		    				// logged out before the login screen opens.
		    				SharedPreferences mSharedPreferences = mContext
									.getSharedPreferences(
											"LOGIN_SP",
											Context.MODE_MULTI_PROCESS);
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
						case 0:
	    					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
							break;
						case 1:
							 // Parsing comes before caching, and getDTOArray catches its own
							 // errors, so the text is stored even when it could not be parsed.
							 getDTOArray(responseInfo.result);
							 SharedPreferences.Editor mEdit = mSharedPreferences.edit();
							 mEdit.putString(CONTENT, responseInfo.result);
							 mEdit.commit();

							break;
	    				}
	    				// Runs for every type: stamps the refresh time and stops the pull header
	    				// (onFailure only stops the header).
	    				onLoad();


					}

					@Override
					public void onFailure(HttpException error, String msg) {
						setProgressDialog(false);
						mListView.stopRefresh();
						Toast.makeText(mContext.getApplicationContext(),
								R.string.loading_fail, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {
			// Clearing first means a failed parse leaves both lists empty rather than holding the
			// previous load.
			group.clear();
			childJson.clear();
			Set set = new HashSet();
			JSONObject jobj = new JSONObject(jsonString);
			JSONArray jArr = new JSONArray(jobj.get("data").toString());
			ArrayList<String> mList = new ArrayList<String>();
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();	
			List<MailListEntry> employees = new ArrayList<MailListEntry>();
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject objJson = jArr.optJSONObject(i);
				MailListEntry item = new MailListEntry();
				item = gson.fromJson(objJson.toString(),MailListEntry.class);
				employees.add(item);
				if (item.getDepartment_name_list()!=null) {
					set.add(item.getDepartment_name_list());
				}
				
			}
			// The set has already dropped duplicate names; its iteration order becomes the group
			// order.
			group.addAll(set);
			for (int i = 0; i < group.size();i++) {
				List<MailListEntry> departmentMembers = new ArrayList<MailListEntry>();
				for (int j = 0; j < employees.size();j++) {
					// Entries are scanned in response order, so people keep that order inside
					// their department.
					if (group.get(i).equals(employees.get(j).getDepartment_name_list())){
						departmentMembers.add(employees.get(j));  
					}
				}
				childJson.add(departmentMembers);	
			}
			// The adapter is updated through the handler on the main looper; a parse error sends
			// the same message below, so the adapter never counts over the cleared lists.
			myHandler.sendEmptyMessage(1);	
			
			
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Any dialog still showing is dismissed and the reference dropped before a new one is made, so
	 * repeated calls never stack dialogs; false only closes. getProgressDialog can give null,
	 * which is checked before show.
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

	private void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
		// java.sql.Date extends java.util.Date, so the formatter prints time of day from the full
		// millisecond value.
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		mListView.setRefreshTime(str);
		mListView.stopRefresh();


	}

	@Override
	public void onRefresh() {

		// Reached from the pull header; loadData posts its dialog to the main looper either way.
		loadData(true);

	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Pool task for the first load, queued from the constructor.
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			loadData(false);

		}
	}

	/**
	 * Reads group and childJson directly on every call and keeps no copy, so it shows whatever
	 * getDTOArray left. Ids are plain positions, and hasStableIds is false since group order can
	 * change between loads.
	 */
	private class ContactsInfoAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childJson.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return childJson.get(groupPosition).size();
		}

		@SuppressLint("NewApi")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			MailListEntry mComNotifyEntry = new MailListEntry();
			mComNotifyEntry = childJson.get(groupPosition).get(childPosition);
			// Each call inflates a fresh row and ignores convertView, so no text from an earlier
			// row carries over.
			View view = mInflater.inflate(R.layout.mail_compair_item, null);
			TextView mTitle = (TextView) view.findViewById(R.id.mail_title);
			TextView mInfo = (TextView) view
					.findViewById(R.id.mail_list_type_text);
			String title = mComNotifyEntry.getName();
			// The second line shows the department name, which matches this row's group header.
			String info = mComNotifyEntry.getDepartment_name_list();
			mTitle.setText(title);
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.info_select_group_item, null);
			ImageView arrow = (ImageView) view
					.findViewById(R.id.info_select_group_image);
			TextView mInfo = (TextView) view
					.findViewById(R.id.info_select_group_text);
			mInfo.setText(group.get(groupPosition));
			// The arrow image follows the group's expanded state each time the header is drawn.
			if (isExpanded) {
				arrow.setImageResource(R.drawable.group_arrow_open);
			} else {
				arrow.setImageResource(R.drawable.group_arrow_close);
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

	@SuppressWarnings("deprecation")
	private class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			// The adapter is created lazily, so setAdapter runs once, after getDTOArray has first
			// filled the lists.
			if (expandableListAdapter == null) {
				expandableListAdapter = new ContactsInfoAdapter();
				mListView.setAdapter(expandableListAdapter);
			} else {
				expandableListAdapter.notifyDataSetChanged();
			}
			mMailListFragment.initSearchView();

		}
	}
}
