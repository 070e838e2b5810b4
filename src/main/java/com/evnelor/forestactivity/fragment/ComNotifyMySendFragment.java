/*
 * Builds a pull-to-refresh panel that lists sent notifications, grouped under the keys of the
 * reply's data object, in an expandable list. A loading dialog opens at construction and is closed
 * once a loadData request succeeds or fails. loadData redraws from the reply cached in the
 * "COM_SEND_LIST" preferences, then POSTs the login token; type 1 replies are parsed by
 * getDTOArray and cached, and -1 blanks stored login values and opens LoginActivity. getDTOArray
 * fills the parallel group and childJson lists that the inner adapter and the child-click handler
 * index by position, and onLoad ends every request by stamping the refresh time.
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
import com.evnelor.forestactivity.ComNotifyDetailActivity;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.ComNotifyMySendEntry;
import com.evnelor.forestactivity.entity.UrlEntry;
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

public class ComNotifyMySendFragment extends RelativeLayout implements ExpendableXListView.IXListViewListener {

	/**
	 * Group titles in parse order, index-paired with childJson.
	 */
	private List<String> group = new ArrayList<String>();
	/**
	 * Entries per group; rebuilt from scratch on every parse.
	 */
	private List<List<ComNotifyMySendEntry>> childJson = new ArrayList<List<ComNotifyMySendEntry>>();
	/**
	 * At most one dialog is tracked here; setProgressDialog dismisses and drops any previous one
	 * first.
	 */
	private LeProgressDialog mProgressDialog;
	private Context mContext;
	private LayoutInflater mInflater;

	private ExpendableXListView mXlistView;
	/**
	 * Caches the raw JSON of the last type 1 reply under CONTENT.
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * Created lazily on the first non-empty parse.
	 */
	private ContactsInfoAdapter expandableListAdapter;
	private static final String COM_SEND_LIST = "COM_SEND_LIST";
	private static final String CONTENT = "CONTENT";

	public ComNotifyMySendFragment(Context context) {
		this(context, null, 0);
	}

	public ComNotifyMySendFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ComNotifyMySendFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		inflate(context, R.layout.com_notify_fragment, this);
		mSharedPreferences = context.getSharedPreferences(COM_SEND_LIST, Context.MODE_PRIVATE);

		initView();
        // The dialog opened here stays until a loadData request reaches onSuccess or onFailure.
        setProgressDialog(true);
	}

	private void initView() {
		 // Obtained first because the adapter inflates every row and header through it.
		 mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mXlistView = (ExpendableXListView) findViewById(R.id.com_notify_framgment_xlistview);

		mXlistView.setPullRefreshEnable(true);
		mXlistView.setXListViewListener(this);

		// Returning true swallows group taps, so groups stay as getDTOArray expands them.
		mXlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		mXlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Positions index straight into childJson, which must still match what the adapter
				// last reported.
				ComNotifyMySendEntry mComNotifyEntry = childJson.get(
						groupPosition).get(childPosition);
				Intent intent = new Intent();
				intent.putExtra("TITLE", mComNotifyEntry.getTitle());
				intent.putExtra("NAME", mComNotifyEntry.getSend_name());
				intent.putExtra("TIME", mComNotifyEntry.getCreate_date());
				intent.putExtra("LETTER", mComNotifyEntry.getReceive_name());
				intent.putExtra("INFO", mComNotifyEntry.getContent());
				intent.putExtra("ID", mComNotifyEntry.getId());
				// Marks the detail screen as opened from the sent list; the received list passes
				// "get".
				intent.putExtra("TYPE", "send");

				intent.setClass(mContext, ComNotifyDetailActivity.class);
				mContext.startActivity(intent);

				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	public void loadData() {
		
		// A cached reply is drawn first so the list is not empty while the request runs.
		if (!TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
			getDTOArray(mSharedPreferences.getString(CONTENT, ""));
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("bymonth", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.COM_NOTIFY_LIST_MY_SEND_URL
				, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaaa", " send responseInfo.result = "
						+ responseInfo.result);
				// The dialog closes before the reply is examined, whatever its type.
				setProgressDialog(false);
				// 应答无法解析时没有type，走default
				String result = ActionItems.getdatatoArray1(
						responseInfo.result).get("type");
				// A missing type becomes -2 and falls to default, where only onLoad runs.
				int type = result == null ? -2 : Integer.parseInt(result);
				String message = ActionItems.getdatatoArray1(responseInfo.result)
						.get("message");

				switch (type) {
				case 0:
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					break;
				case 1:
					// The reply is cached after parsing even if getDTOArray swallowed a parse
					// error.
					getDTOArray(responseInfo.result);

					SharedPreferences.Editor mEdit = mSharedPreferences.edit();
					mEdit.putString(CONTENT, responseInfo.result);
					mEdit.commit();
					break;
				case -1:
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					// This local shadows the field and edits the shared "LOGIN_SP" file, setting
					// each login value to an empty string.
					SharedPreferences mSharedPreferences = mContext
							.getSharedPreferences("LOGIN_SP",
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
				default:
					break;
				}

				onLoad();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure also closes the dialog and stops the refresh, so neither stays stuck.
				setProgressDialog(false);
				Toast.makeText(mContext, R.string.loading_fail,
						Toast.LENGTH_LONG).show();
				onLoad();
			}
		});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		// Every "[]" becomes "''": {"data":[]} turns into {"data":''}, which the empty check below
		// treats as no data, while an empty group array becomes a string and makes getJSONArray
		// throw into the catch.
		String s = jsonString.replace("[]", "''");
		try {
			// Clearing first means a failed parse leaves empty or partial lists, never old and new
			// data mixed.
			group.clear();
			childJson.clear();

			JSONObject jobj = new JSONObject(s);
			if (!jobj.get("data").toString().equals("")) {
				JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
				// Each key of data becomes one group, in the order keys() yields.
				Iterator<?> iter = jobj1.keys();
				while (iter.hasNext()) {
					List<ComNotifyMySendEntry> childJsonItem = new ArrayList<ComNotifyMySendEntry>();

					String key = (String) iter.next();
					JSONArray jArrData = jobj1.getJSONArray(key);
					for (int i = 0; i < jArrData.length(); i++) {
						// A non-object element gives null here, and the toString call then throws
						// into the catch.
						JSONObject jobj2 = jArrData.optJSONObject(i);
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						ComNotifyMySendEntry mComNotifyEntry = gson.fromJson(
								jobj2.toString(), ComNotifyMySendEntry.class);
						childJsonItem.add(mComNotifyEntry);
					}
					group.add(key);
					childJson.add(childJsonItem);
				}
				if (expandableListAdapter == null) {
					expandableListAdapter = new ContactsInfoAdapter();
					mXlistView.setAdapter(expandableListAdapter);
				} else {
					expandableListAdapter.notifyDataSetChanged();
				}
				// Every group is expanded because taps on groups are swallowed.
				for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
					mXlistView.expandGroup(i);
				}
			} else if (expandableListAdapter != null) {
				// Empty data leaves both lists cleared, so notifying shows an empty list.
				expandableListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (expandableListAdapter != null) {
				expandableListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads the fragment's lists directly, so every change to them must be followed by
	 * notifyDataSetChanged.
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

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ComNotifyMySendEntry mComNotifyEntry = new ComNotifyMySendEntry();
			mComNotifyEntry = childJson.get(groupPosition).get(childPosition);

			// A fresh row is inflated each call; convertView is ignored.
			View view = mInflater.inflate(R.layout.com_notify_child_list_item,
					null);
			TextView mTitle = (TextView) view
					.findViewById(R.id.info_select_title);
			TextView mInfo = (TextView) view.findViewById(R.id.info_select_text);
			String title = mComNotifyEntry.getTitle();
			// Shows is_all_received as the second line with no colour change, unlike the received
			// list's unread marking.
			String info = mComNotifyEntry.getIs_all_received();
			mTitle.setText(title);
			mInfo.setText(info);

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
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
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = mInflater
					.inflate(R.layout.info_select_group_item, null);
			ImageView mImageView = (ImageView) view
					.findViewById(R.id.info_select_group_image);
			// Headers hide their image and show only the group key.
			mImageView.setVisibility(View.GONE);
			TextView mInfo = (TextView) view
					.findViewById(R.id.info_select_group_text);
			mInfo.setText(group.get(groupPosition));
			return view;
		}
	}

	private void onLoad() {
		// The formatted time becomes the refresh header's last-updated text.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		mXlistView.setRefreshTime(str);
		// Runs after success and failure alike so the header stops refreshing.
		mXlistView.stopRefresh();

	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {

	}
	
	
	/**
	 * Always dismisses and forgets the current dialog first, so calling with true twice never
	 * leaves two dialogs tracked; false only closes.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(mContext,
					R.string.loading, true);
			// Guarded because getProgressDialog's result is checked for null before showing.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}
}
