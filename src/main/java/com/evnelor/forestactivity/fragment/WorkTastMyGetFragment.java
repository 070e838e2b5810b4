/*
 * A RelativeLayout that shows work tasks, requested with type tome and bystatus 1, as an
 * expandable pull-to-refresh list with one group per key of the reply's data object. The
 * constructor only inflates the layout, opens the WORK_TASK_GET_LIST preferences and wires the
 * listeners; loading starts when a caller invokes loadData or the user pulls to refresh. loadData
 * first renders any cached reply and then POSTs. A successful reply is parsed by getDTOArray into
 * the parallel lists group and childJson, which the inner adapter reads, and is cached for next
 * time. A type of -1 clears the stored login and opens the login screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.WorkTaskDetailActivity;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.entity.WorkTaskEntry;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkTastMyGetFragment extends RelativeLayout implements
		ExpendableXListView.IXListViewListener {
	private ContactsInfoAdapter expandableListAdapter;
	private LayoutInflater mInflater;
	private Context mContext;
	private ExpendableXListView mXlistView;
	private LeProgressDialog mProgressDialog;
	private SharedPreferences mSharedPreferences;
	private List<String> group = new ArrayList<String>();
	/**
	 * Parallel lists: group[i] is a key of the data object and childJson[i] holds the entries
	 * parsed from that key's array; getDTOArray adds to both in the same step, so their indices
	 * stay aligned.
	 */
	private List<List<WorkTaskEntry>> childJson = new ArrayList<List<WorkTaskEntry>>();
	// SharePrference 存储文件名常量
	private static final String CONTENT = "CONTENT";
	/**
	 * Preferences file holding this view's cached reply under CONTENT.
	 */
	private static final String WORK_TASK_GET_LIST = "WORK_TASK_GET_LIST";

	public WorkTastMyGetFragment(Context context) {
		this(context, null);

	}

	public WorkTastMyGetFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * Both shorter constructors end here; the layout is inflated into this view itself, so
	 * findViewById in initView searches that layout.
	 */
	@SuppressLint("CommitPrefEdits")
	public WorkTastMyGetFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.task_fragment, this);
		mSharedPreferences = context.getSharedPreferences(WORK_TASK_GET_LIST,
				context.MODE_PRIVATE);
		initView();

	}

	private void initView() {
		// 屏蔽上方状态栏
		findViewById(R.id.action_bar_lay).setVisibility(View.GONE);
		findViewById(R.id.info_fragment_search_view).setVisibility(View.GONE);
		// 设置列表区域替换控件
		mXlistView = (ExpendableXListView) findViewById(R.id.info_framgment_xlistview);
		// 界面文件绍服务装载
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 刷新,加载 更多 监听设置
		mXlistView.setXListViewListener(this);

		// A child click opens the task detail screen with that task's id, looked up by group and
		// child index in childJson.
		mXlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosotion, int childPosotion, long id) {

				Intent intent = new Intent();
				intent.putExtra("ID",
						childJson.get(groupPosotion).get(childPosotion)
								.getId());
				intent.setClass(mContext, WorkTaskDetailActivity.class);
				mContext.startActivity(intent);
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

	}

	/**
	 * 加载任务列表数据
	 */

	public void loadData() {
		// The cached reply is rendered first, so the list has content while the request is
		// running.
		if (!TextUtils
				.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
			getDTOArray(mSharedPreferences
					.getString(CONTENT, ""));
		}
				// 派发消息启动等待提示框
				setProgressDialog(true);
				// 填充提交数据
				RequestParams params = new RequestParams();
				params.addBodyParameter("login_token", Utils
						.getLogin_token());
				// Besides the token, type tome and bystatus 1 are sent to select the tasks
				// returned.
				params.addBodyParameter("type", "tome");
				params.addBodyParameter("bystatus", "1");
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_TASK_URL, params,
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
								Log.i("aaaa",
										" getwork responseInfo.result = "
												+ responseInfo.result);
								// 取消loading
								setProgressDialog(false);
								// 处理格式化JSON数据
								if (ActionItems.getdatatoArray1(responseInfo.result).get("type") == null) {
									onFailure(null, responseInfo.result);
									return;
								}
								int resultType = Integer
										.parseInt(ActionItems
												.getdatatoArray1(responseInfo.result)
												.get("type"));
								String message = ActionItems
										.getdatatoArray1(responseInfo.result)
										.get("message");
								// Type values other than -1, 1 and 0 match no case and only stop
								// the refresh.
								switch (resultType) {
								case -1:
									Toast.makeText(
											mContext,
											message,
											Toast.LENGTH_LONG).show();
									Intent intent = new Intent(mContext,
											LoginActivity.class);
									// This local variable shadows the field, which is why the
									// caching step uses the qualified field; the login values are
									// blanked before the login screen opens.
									SharedPreferences mSharedPreferences = mContext
											.getSharedPreferences(
													"LOGIN_SP",
													Context.MODE_MULTI_PROCESS);
									SharedPreferences.Editor edit = mSharedPreferences
											.edit();
									edit.putString("LOGIN_ID", "");
									edit.putString("LOGIN_TOKEN", "");
									edit.putString("UPTIME", "");
									edit.putString("ROLE", "");
									edit.putString(
											"PHOTO",
											"");
									edit.commit();
									mContext.startActivity(intent);
									break;
								case 1:
									// The reply is parsed before it is cached, and the raw reply
									// is stored even when its data is not an object.
									getDTOArray(responseInfo.result);
									SharedPreferences.Editor mEdit = WorkTastMyGetFragment.this.mSharedPreferences.edit();
									mEdit.putString(CONTENT, responseInfo.result);
									mEdit.commit();
									break;
								case 0:
									Toast.makeText(
											mContext,
											message,
											Toast.LENGTH_LONG).show();
									break;
								}
								onLoad();

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// 取消loading
								setProgressDialog(false);
								onLoad();
								Toast.makeText(mContext,
										R.string.loading_fail, Toast.LENGTH_LONG)
										.show();
							}
						});

	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {

			// Both lists are cleared up front, so data that is not an object leaves the list
			// empty, and a failure partway through keeps only the keys fully parsed before it.
			group.clear();
			childJson.clear();
			String result = jsonString.toString();
			JSONObject jobj = new JSONObject(result);
			// Only an object under data yields groups: each key becomes a group titled by that
			// key, and the key's array supplies the children.
			if (jobj.get("data") instanceof JSONObject) {
				JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
				Iterator iter = jobj1.keys();
				while (iter.hasNext()) {
					List<WorkTaskEntry> childJsonItem = new ArrayList<WorkTaskEntry>();
					String key = (String) iter.next();
					JSONArray jArrData = jobj1.getJSONArray(key);
					for (int i = 0; i < jArrData.length(); i++) {
						JSONObject jobj2 = jArrData.optJSONObject(i);
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						// Each element is decoded by Gson into a WorkTaskEntry; an element that is
						// not an object gives null from optJSONObject, so toString throws and
						// parsing ends in the catch.
						WorkTaskEntry mComNotifyEntry = gson.fromJson(
								jobj2.toString(), WorkTaskEntry.class);
						childJsonItem.add(mComNotifyEntry);
					}
					group.add(key);
					childJson.add(childJsonItem);
				}

				// The adapter is created and set only once; later loads just notify it, because it
				// reads group and childJson directly.
				if (expandableListAdapter == null) {
					expandableListAdapter = new ContactsInfoAdapter();

					mXlistView.setAdapter(expandableListAdapter);
				} else {
					expandableListAdapter.notifyDataSetChanged();
				}
				// Every group is expanded after each load, so all tasks are visible without
				// tapping the headers.
				for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
					mXlistView.expandGroup(i);
				}

			} else if (expandableListAdapter != null) {
				// When data is not an object, the cleared lists are shown as an empty list.
				expandableListAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Notifying here makes the list match whatever was added before the exception.
			if (expandableListAdapter != null) expandableListAdapter.notifyDataSetChanged();
		}

	}

	// 显示或关闭等待提示框
	private void setProgressDialog(boolean isShow) {
		// Any open dialog is closed and the reference cleared first, so repeated calls never stack
		// dialogs; with true, a new dialog is shown.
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
		// Pull-to-refresh reruns the full load, which again shows the cached reply first.
		loadData();
	}

	@Override
	public void onLoadMore() {
	}

	private void onLoad() {
		// Formats the current time as the last-refresh label, then tells the list that refreshing
		// has finished.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		String refreshTime = formatter.format(curDate);
		mXlistView.setRefreshTime(refreshTime);
		mXlistView.stopRefresh();
	}

	/**
	 * Reads group and childJson directly; group and child ids are simply their positions, so
	 * hasStableIds returns false.
	 */
	class ContactsInfoAdapter extends BaseExpandableListAdapter {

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
			// A fresh row is inflated on every call; it shows desc in the name text, title in the
			// middle text and dead_days in the last text.
			WorkTaskEntry mComNotifyEntry = new WorkTaskEntry();
			mComNotifyEntry = childJson.get(groupPosition).get(childPosition);
			View view = mInflater.inflate(R.layout.info_fragment_list_item,
					null);

			final TextView mTitle = (TextView) view
					.findViewById(R.id.info_list_name_text);
			final TextView mInfo = (TextView) view
					.findViewById(R.id.info_list_type_text);
			final TextView mType = (TextView) view
					.findViewById(R.id.info_list_type_text2);
			String title = mComNotifyEntry.getDesc();
			String info = mComNotifyEntry.getTitle();
			String type = mComNotifyEntry.getDead_days();
			mTitle.setText(title);
			mInfo.setText(info);
			mType.setText(type);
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

		@SuppressLint("NewApi")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.info_select_group_item, null);
			// The group header's image is hidden, leaving only the key text.
			view.findViewById(R.id.info_select_group_image).setVisibility(
					View.INVISIBLE);
			TextView mInfo = (TextView) view
					.findViewById(R.id.info_select_group_text);
			mInfo.setText(group.get(groupPosition));
			// The group whose key equals the work_task_no_done string is drawn in red, using an
			// exact text comparison.
			if (group.get(groupPosition).equals(
					getResources().getString(R.string.work_task_no_done))) {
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
