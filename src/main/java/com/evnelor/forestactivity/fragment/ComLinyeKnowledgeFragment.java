/*
 * Shows a forestry-knowledge list, grouped by category, in an expandable pull-to-refresh list.
 * When the view is built, any cached reply is drawn first, then the login token is POSTed to the
 * list endpoint. A type 1 reply is parsed and cached, type -1 clears the stored login values and
 * opens the login screen, and type 0 only shows the server message. getDTOArray rebuilds the
 * group, groupmap and childJson collections, which the inner adapter and the child click handler
 * read by position. onRefresh repeats the whole load, and onLoad stamps the refresh time and stops
 * the refresh header.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.ShiYongShuoMingActivity;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.entity.ZhiShiEntry;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComLinyeKnowledgeFragment extends Fragment implements
		ExpendableXListView.IXListViewListener {
	private ExpendableXListView mXlistView;
	private LayoutInflater mInflater;
	private LeProgressDialog mProgressDialog;
	private SharedPreferences mSharedPreferences;
	/**
	 * Name of the private preferences file that holds the cached list reply.
	 */
	private static final String COM_GET_LIST = "COM_LINYE_GET_LIST";
	/**
	 * Key under which the raw body of the last type 1 reply is stored and later replayed by
	 * loadData.
	 */
	private static final String CONTENT = "CONTENT";
	/**
	 * Sort ids in display order; index i here must line up with index i of childJson.
	 */
	private List<String> group = new ArrayList<String>();
	private List<List<ZhiShiEntry>> childJson = new ArrayList<List<ZhiShiEntry>>();
	/**
	 * Maps a sort id to its display name; because it is a HashMap, group order follows its
	 * iteration order rather than the server's order.
	 */
	private Map<String, String> groupmap = new HashMap<String, String>();
	private Map<String, String> childmap = new HashMap<String, String>();
	private ContactsInfoAdapter expandableListAdapter;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initView gets its LayoutInflater from mContext, so this must run before onCreateView,
		// which the fragment lifecycle ensures.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.com_linye_fragment, null);
		// The preferences must be set before loadData runs, because loadData reads the cache from
		// them first.
		mSharedPreferences = getActivity()
				.getSharedPreferences(COM_GET_LIST, Context.MODE_PRIVATE);
		initView(view);
		loadData();
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.action_bar_lay).setVisibility(View.VISIBLE);
		view.findViewById(R.id.info_fragment_search_view).setVisibility(
				View.GONE);
		TextView backBtn = (TextView) view.findViewById(R.id.action_bar_new);
		backBtn.setVisibility(View.INVISIBLE);
		backBtn = (TextView) view.findViewById(R.id.action_bar_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each back tap makes a new HomeFragment, and it is only swapped in when the host
				// is MainActivity.
				Fragment defaltFragment = new HomeFragment();
				if (getActivity() != null
						&& getActivity() instanceof MainActivity) {
					MainActivity fca = (MainActivity) getActivity();
					fca.switchContent(defaltFragment);
				}
			}
		});

		TextView title = (TextView) view
				.findViewById(R.id.action_bar_title_text);
		title.setText("林业知识");
		mXlistView = (ExpendableXListView) view
				.findViewById(R.id.info_framgment_xlistview);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mXlistView.setXListViewListener(this);
		mXlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosotion, int childPosotion, long arg4) {
				// The group and child positions index straight into childJson, the same lists the
				// adapter draws from.
				String zhishiid = childJson.get(groupPosotion)
						.get(childPosotion).getId();
				String title = childJson.get(groupPosotion).get(childPosotion)
						.getTitle();
				String content = childJson.get(groupPosotion).get(childPosotion)
						.getContent();
				Intent intent = new Intent(getActivity(),
						ShiYongShuoMingActivity.class);
				intent.putExtra("title", title);
				// The URL is the base constant followed by "id=<entry id>&login_token=<token>";
				// for an entry id of 12 that gives base + "id=12&login_token=" + token.
				intent.putExtra("url", UrlEntry.LINYEZHISHI_URL + "id="
						+ zhishiid + "&login_token=" + Utils.getLogin_token());
				getActivity().startActivity(intent);
				return false;
			}
		});

	}

	public void loadData() {
		// Any cached reply is drawn at once, so the list shows the last saved data until the
		// network reply arrives.
		if (TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
		} else {
			getDTOArray(mSharedPreferences.getString(CONTENT, ""));
		}

		// The dialog is closed in both onSuccess and onFailure, before the check for a detached
		// fragment.
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.COM_LINYE_KNOWLEDGE_GETLIST, params,
				new RequestCallBack<String>() {
					public void onStart() {

					}

					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaaa", " get responseInfo.result = "
								+ responseInfo.result);
						setProgressDialog(false);
						// 已离开本页面
						if (getActivity() == null) {
							return;
						}
						// 应答无法解析时没有type，走default
						String result = ActionItems
								.getdatatoArray1(responseInfo.result)
								.get("type");
						// A missing type becomes -2 so it falls to the default branch; a type that
						// is present but not numeric makes Integer.valueOf throw.
						int type = result == null ? -2 : Integer.valueOf(result);
						String message = ActionItems
								.getdatatoArray1(responseInfo.result).get(
										"message");
						switch (type) {
						case -1:
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							// This local variable hides the field of the same name, which is why
							// the type 1 branch qualifies the field with
							// ComLinyeKnowledgeFragment.this.
							SharedPreferences mSharedPreferences = getActivity()
									.getSharedPreferences("LOGIN_SP",
											Context.MODE_MULTI_PROCESS);
							SharedPreferences.Editor edit = mSharedPreferences
									.edit();
							edit.putString("LOGIN_ID", "");
							edit.putString("LOGIN_TOKEN", "");
							edit.putString("UPTIME", "");
							edit.putString("ROLE", "");
							edit.putString("PHOTO", "");
							// commit writes synchronously, so the five login values are already
							// empty when the login screen starts.
							edit.commit();
							getActivity().startActivity(intent);
							break;
						case 0:
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_LONG).show();
							break;
						case 1:
							// The list is rebuilt from the reply before that same body is cached
							// for the next load.
							getDTOArray(responseInfo.result);
							SharedPreferences.Editor mEdit = ComLinyeKnowledgeFragment.this.mSharedPreferences
									.edit();
							mEdit.putString(CONTENT, responseInfo.result);
							mEdit.commit();
							break;
						default:
							break;
						}
						// Runs for every type, including the default branch, so the
						// pull-to-refresh header always stops after a reply.
						onLoad();
					}

					public void onFailure(HttpException error, String msg) {
						Log.i("aaaa", "  === onFailure ==");
						setProgressDialog(false);
						// 已离开本页面
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(),
								R.string.loading_fail, Toast.LENGTH_LONG)
								.show();
						onLoad();
					}
				});
	}

	@SuppressLint({ "NewApi", "NewApi" })
	public void getDTOArray(String jsonString) {
		// All four collections are cleared first; a reply without a "data" key throws
		// JSONException here and leaves them empty.
		group.clear();
		groupmap.clear();
		childJson.clear();
		childmap.clear();
		try {
			JSONObject jobj = new JSONObject(jsonString);
			// When the data array is empty the cleared lists stay empty, and an existing adapter
			// is told to redraw them.
			if (!jobj.get("data").toString().equals("[]")) {
				List<ZhiShiEntry> childJsonItem = new ArrayList<ZhiShiEntry>();
				Map<String, String> map1 = new HashMap<String, String>();
				JSONArray jArrData = jobj.getJSONArray("data");
				for (int i = 0; i < jArrData.length(); i++) {
					JSONObject jobj2 = jArrData.optJSONObject(i);
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					ZhiShiEntry mworkleaveEntry = gson.fromJson(jobj2
							.toString(), ZhiShiEntry.class);
					if (mworkleaveEntry != null) {
						// Duplicate sort ids collapse into one group, and the last sort name seen
						// for an id is the one kept.
						groupmap.put(mworkleaveEntry.getSort_id(),
								mworkleaveEntry.getSortname());
					}
					childJsonItem.add(mworkleaveEntry);
				}
				// For entries with sort ids A, B, A, this loop builds two groups, and group A
				// holds the first and third entries in server order.
				for (Map.Entry<String, String> map : groupmap.entrySet()) {
					group.add(map.getKey());// 分组
					List<ZhiShiEntry> childJsonItems = new ArrayList<ZhiShiEntry>();
					for (int i = 0; i < childJsonItem.size(); i++) {
						ZhiShiEntry zhishientry = childJsonItem.get(i);
						if (zhishientry.getSort_id().equals(map.getKey())) {
							childJsonItems.add(zhishientry);
						}
					}
					childJson.add(childJsonItems);
				}
				// The adapter is created and attached only once; later rebuilds just notify it.
				if (expandableListAdapter == null) {
					expandableListAdapter = new ContactsInfoAdapter();
					mXlistView.setAdapter(expandableListAdapter);
				} else {
					expandableListAdapter.notifyDataSetChanged();
				}
				// Every group is expanded after each rebuild, so all children are visible.
				for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
					mXlistView.expandGroup(i);
				}
			} else if (expandableListAdapter != null) {
				expandableListAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the fragment's collections directly, with no copy, and inflates a new row view on
	 * every call without reusing convertView.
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
			ZhiShiEntry mLeaveEntry = new ZhiShiEntry();
			mLeaveEntry = childJson.get(groupPosition).get(childPosition);
			View view = mInflater.inflate(
					R.layout.linyezhishi_fragment_list_item, null);
			TextView mTitle = (TextView) view
					.findViewById(R.id.info_list_name_text);
			TextView mTime = (TextView) view
					.findViewById(R.id.info_list_name_text2);
			String title = mLeaveEntry.getTitle();
			// Keeps characters 5 to 15 of the creation time. For a value written as year-month-day
			// hour:minute:second, this drops the year and the seconds. A string shorter than 16
			// characters throws here.
			String time = mLeaveEntry.getCreate_time().substring(5, 16);
			mTitle.setText(title);
			mTime.setText(time);
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosotion) {
			return groupPosotion;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}
		@Override
		public View getGroupView(int groupPosotion, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.info_select_group_item,
					null);
			ImageView mImage = (ImageView) view
					.findViewById(R.id.info_select_group_image);
			mImage.setVisibility(View.INVISIBLE);
			TextView mInfo = (TextView) view
					.findViewById(R.id.info_select_group_text);
			// The header text is the sort name looked up by the group's sort id.
			mInfo.setText(groupmap.get(group.get(groupPosotion)));
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are only positions, so they change when the lists are rebuilt.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private void setProgressDialog(boolean isShow) {
		// Any existing dialog is always dismissed and dropped first, so at most one dialog is held
		// at a time.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(getActivity(),
					R.string.loading, true);
			// getProgressDialog may return null, and in that case nothing is shown.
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

	private void onLoad() {
		@SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// The current time, formatted with the Chinese date pattern above, becomes the
		// last-refresh label shown in the list header.
		String str = formatter.format(curDate);
		mXlistView.setRefreshTime(str);
		mXlistView.stopRefresh();

	}
}
