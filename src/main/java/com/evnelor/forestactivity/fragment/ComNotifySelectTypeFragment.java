/*
 * Shows department groups from a server answer as an expandable list whose entries can be checked
 * one at a time, and keeps a map from group id to the comma-joined ids of the checked entries in
 * that group. setJsonData routes the answer through getDTOArray, which fills the paired lists
 * group and childJson and builds or refreshes the adapter. A child click flips that entry's flag,
 * edits its group's id string and passes the map to the listener with false as second argument.
 * notifyListData applies a map from outside by setting each entry's flag from membership in its
 * group's id list, then expands every group.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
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
import com.evnelor.forestactivity.ComNotifySelectorActivity;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.MailListEntry;
import com.evnelor.forestactivity.entity.MailListGroupEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComNotifySelectTypeFragment extends RelativeLayout {

	private LayoutInflater mInflater;
	private ExpandableListView mListView;
	private ContactsInfoAdapter expandableListAdapter;
	// 父项用来保存组名（调用方法，显示父项，刷新父项）
	private List<MailListGroupEntry> group = new ArrayList<MailListGroupEntry>();
	// 子项用来保存信息数据
	private List<List<MailListEntry>> childJson = new ArrayList<List<MailListEntry>>();
	// 保存已选中的组id及其子项id（逗号分隔）
	private HashMap<String, String> mCheckMap = new HashMap<String, String>();
	/**
	 * Set this through setListener before any child click, since onChecked is called with no null
	 * check.
	 */
	private ComNotifySelectorActivity.CheckListener checkListener;

	private Context mContext;

	public void setJsonData(String jsonArr) {

		getDTOArray(jsonArr, MailListEntry.class);

	}

	public ComNotifySelectTypeFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		// The layout is inflated before initView so the expandable list can be found inside it.
		inflate(context, R.layout.com_mail_nocompair_fragment, this);
		initView();
	}

	public ComNotifySelectTypeFragment(Context context) {
		this(context, null);
	}

	public ComNotifySelectTypeFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {

		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mListView = (ExpandableListView) findViewById(R.id.mail_expendable_list);

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				String childId = "";
				// The entry's own flag decides the branch, so it and the map must agree;
				// notifyListData brings them back in step.
				if (childJson.get(groupPosition).get(childPosition).isChecked()) {
					childJson.get(groupPosition).get(childPosition)
							.setChecked(false);

					// Splits the group's current id string so this entry's id can be dropped from
					// it.
					String[] tempArray = convertStrToArray(mCheckMap
							.get(group.get(groupPosition).getGroupId()));
					List<String> tempList = Arrays.asList(tempArray);
					// With two or more ids before removal the rest are joined again, e.g. "3,5"
					// minus 5 gives "3"; a single id means no entry stays checked, so the group
					// key is removed.
					if (tempList.size() > 1) {
						childId = listToString(
								tempList,
								childJson.get(groupPosition).get(childPosition)
										.getId(), ",");

						mCheckMap.put(group.get(groupPosition).getGroupId(),
								childId);
					} else {
						mCheckMap.remove(group.get(groupPosition).getGroupId());
					}

				} else {
					childJson.get(groupPosition).get(childPosition)
							.setChecked(true);
					// A newly checked id is appended to the group's string, e.g. "3" plus 8 gives
					// "3,8"; a group not yet in the map starts with the id alone.
					if (mCheckMap.containsKey(group.get(groupPosition)
							.getGroupId())) {
						childId = mCheckMap.get(group.get(groupPosition)
								.getGroupId())
								+ ","
								+ childJson.get(groupPosition)
										.get(childPosition).getId();
					} else {
						childId = childJson.get(groupPosition)
								.get(childPosition).getId();
					}
					System.out.println(childId + "false");
					mCheckMap.put(group.get(groupPosition).getGroupId(),
							childId);

				}
				// The whole map is reported after each click, with false as second argument where
				// the group view passes true.
				checkListener.onChecked(mCheckMap, false);
				if (expandableListAdapter != null) {
					expandableListAdapter.notifyDataSetChanged();
				}
				// Returning false leaves the click unconsumed.
				return false;

			}
		});

	}

	/**
	 * 从集合中去掉指定字符串，其余拼接成一个字符串
	 * 
	 * @param list
	 *            字符串集合
	 * @param id
	 *            要去除的字符串
	 * @param sep
	 *            拼接用的分隔符
	 * @return
	 */
	public static String listToString(List<String> list, String id,
			String sep) {

		// Drops every element equal to id, not just the first, and joins the rest with sep, or
		// with nothing when sep is null; ["3","5","8"] without "5" gives "3,8". A null list gives
		// null.
		if (list != null) {
			StringBuilder result = new StringBuilder();
			boolean isFirst = false;
			// 是否已拼接过数据
			for (String childIds : list) {
				if (!childIds.equals(id)) {
					// The separator goes before every kept element except the first, so no leading
					// or trailing separator appears.
					if (isFirst) {
						// 不是第一条，先加分隔符
						result.append(sep == null ? "" : sep);
					} else {
						isFirst = true;
					}

					result.append(childIds.toString());

				}
			}
			return result.toString();

		}

		return null;

	}

	public void notifyListData(HashMap<String, String> checkMap) {

		// Keeps the caller's map by reference, so later child clicks edit that same map.
		mCheckMap = checkMap;
		for (int i = 0; i < group.size(); i++) {
			if (mCheckMap.containsKey(group.get(i).getGroupId())) {
				List<String> tempList = Arrays.asList(convertStrToArray(mCheckMap
						.get(group.get(i).getGroupId())));
				for (int j = 0; j < childJson.get(i).size(); j++) {
					// Membership is an exact string match against the split ids, and every entry's
					// flag is set on each call, so stale flags are cleared.
					if (tempList.contains(childJson.get(i).get(j).getId())) {
						childJson.get(i).get(j).setChecked(true);
					} else {
						childJson.get(i).get(j).setChecked(false);
					}
				}

			} else {
				for (int j = 0; j < childJson.get(i).size(); j++) {
					childJson.get(i).get(j).setChecked(false);
				}
			}
		}

		// Every group is expanded so restored selections are visible; this is skipped until the
		// first answer creates the adapter.
		if (expandableListAdapter != null) {
			for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
				mListView.expandGroup(i);
			}
		}

		if (expandableListAdapter != null) {
			expandableListAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 将字符串转成字符串数组
	 * 
	 * @param str
	 * @return
	 */
	public static String[] convertStrToArray(String str) {
		// Returns null for null or empty input, otherwise the comma-split pieces.
		String[] strArray = null;
		if (TextUtils.isEmpty(str)) {
			return strArray;
		} else {
			strArray = str.split(","); // 拆分字符为"," ;
														// // 然后把结果交给数组strArray
			return strArray;
		}
	}

	public void setListener(ComNotifySelectorActivity.CheckListener mListener) {
		checkListener = mListener;

	}

	/**
	 * Returns the live list the adapter reads, not a copy, so changes made through it show on the
	 * next refresh.
	 */
	public List<List<MailListEntry>> getChildJson() {
		return childJson;
	}

	/**
	 * The same live list, indexed in step with getChildJson.
	 */
	public List<MailListGroupEntry> getGroup() {
		return group;
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString, Class clazz) {

		// The response is parsed twice for "type" and "message"; an answer that cannot be read has
		// no type and goes to default.
		String result = ActionItems.getdatatoArray1(jsonString).get(
				"type");
		// Any type other than 1, 0 or -1, including the -2 used for no type, falls to default and
		// changes nothing.
		int c = result == null ? -2 : Integer.parseInt(result);
		String message = ActionItems.getdatatoArray1(jsonString).get("message");
		switch (c) {

		case 1:
			try {
				JSONObject jobj = new JSONObject(jsonString);

				// A missing or null data field leaves the current lists and adapter as they are.
				if (jobj.get("data") != JSONObject.NULL
						&& !jobj.isNull("data")) {
					JSONObject jobj1 = new JSONObject(jobj.get("data")
							.toString());

					// Both lists are cleared together so group i keeps matching childJson i.
					group.clear();
					childJson.clear();
					// 通过循环抓取数据
					Iterator<String> iter = jobj1.keys();
					while (iter.hasNext()) {
						// 子项用来保存信息数据
						List<MailListEntry> childJsonItem = new ArrayList<MailListEntry>();
						JSONArray jArrData = jobj1.getJSONArray(iter.next());

						for (int i = 0; i < jArrData.length(); i++) {
							JSONObject jobj2 = jArrData.optJSONObject(i);
							Gson gson = new GsonBuilder().create();
							MailListEntry mComNotifyEntry = gson.fromJson(
									jobj2.toString(), MailListEntry.class);
							childJsonItem.add(mComNotifyEntry);

							// The group row takes its name and id from the first entry; an empty
							// array adds neither a group nor a child list, which keeps the indexes
							// paired.
							if (i == 0) {
								MailListGroupEntry mMailListGroupEntry = new MailListGroupEntry();
								// 组名（字符串）
								String key = mComNotifyEntry
										.getDepartment_name_list();
								mMailListGroupEntry.setGroupName(key);
								mMailListGroupEntry.setGroupId(mComNotifyEntry
										.getDepartment_id());
								group.add(mMailListGroupEntry);
							}

						}

						if (!childJsonItem.isEmpty()) {
							childJson.add(childJsonItem);
						}

					}

					// Created and attached on the first answer with data; later answers only
					// refresh it.
					if (expandableListAdapter == null) {
						expandableListAdapter = new ContactsInfoAdapter();
						mListView.setAdapter(expandableListAdapter);

					} else {
						expandableListAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			break;
		case 0:
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

			break;

		// A type of -1 shows the message, blanks the stored login values and opens the login
		// screen.
		case -1:
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

			Intent intent = new Intent(mContext, LoginActivity.class);

			SharedPreferences sp = mContext.getSharedPreferences("LOGIN_SP",
					(Context.MODE_MULTI_PROCESS));
			SharedPreferences.Editor spe = sp.edit();
			spe.putString("LOGIN_ID", "");
			spe.putString("LOGIN_TOKEN", "");
			spe.putString("UPTIME", "");
			spe.putString("ROLE", "");
			spe.putString("PHOTO", "");
			spe.commit();
			mContext.startActivity(intent);

			break;

		default:

			break;
		}

	}

	/**
	 * Reads group and childJson by index with no copies, so each refresh shows the current check
	 * flags.
	 */
	private class ContactsInfoAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			return childJson.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions and hasStableIds returns false, so the list does not track rows
		 * across data changes.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return childJson.get(groupPosition).size();
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View converview, ViewGroup parent) {

			// A new row is inflated on each call; its title and check icon come from the entry's
			// name and check flag.
			MailListEntry mComNotifyEntry = new MailListEntry();
			mComNotifyEntry = childJson.get(groupPosition).get(childPosition);
			View view = mInflater.inflate(R.layout.info_select_child_list_item,
					null);
			TextView mTitle = (TextView) view.findViewById(R.id.info_select_text);
			ImageView mCheckIcon = (ImageView) view
					.findViewById(R.id.info_select_image);
			String title = mComNotifyEntry.getName();
			mTitle.setText(title);
			if (mComNotifyEntry.isChecked()) {
				mCheckIcon.setBackgroundResource(R.drawable.check_selected);
			} else {
				mCheckIcon.setBackgroundResource(R.drawable.check_unselected);
			}
			return view;
		}

		public Object getGroup(int groupPosition) {

			return group.get(groupPosition);
		}

		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		public int getGroupCount() {
			return group.size();
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View converview, ViewGroup parent) {

			View view = mInflater.inflate(R.layout.info_select_group_item, null);
			ImageView arrow = (ImageView) view
					.findViewById(R.id.info_select_group_image);

			TextView mInfo = (TextView) view
					.findViewById(R.id.info_select_group_text);
			mInfo.setText(group.get(groupPosition).getGroupName());
			// 判断isExpanded就可以控制是按下还是关闭，同时更换图片
			if (isExpanded) {

				arrow.setImageResource(R.drawable.group_arrow_open);
			} else {

				arrow.setImageResource(R.drawable.group_arrow_close);
			}

			return view;
		}

		public boolean hasStableIds() {

			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
