/*
 * Shows each department group from a server answer as one checkable row, and keeps a map from each
 * checked group id to the comma-joined ids of all entries in that group. setJsonData parses the
 * answer into the lists group and childJson, whose indexes must stay paired, and builds or
 * refreshes the adapter. A row click toggles the whole group, updates the map and reports it to
 * the listener with true as second argument. notifyListData works the other way: it takes a map
 * from outside and marks a group checked only when the map holds as many ids as the group has
 * entries.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ComNotifySelectorActivity;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.MailListEntry;
import com.evnelor.forestactivity.entity.MailListGroupEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComNotifySelectGroupFragment extends RelativeLayout {

	private LayoutInflater mInflater;
	private ListView mListView;
	private InfoListAdapter adapter;
	// 父项用来保存组名（调用方法，显示父项，刷新父项）
	private List<MailListGroupEntry> group = new ArrayList<MailListGroupEntry>();

	// 子项用来保存信息数据
	private List<List<MailListEntry>> childJson = new ArrayList<List<MailListEntry>>();
	// 保存已选中的组id及其子项id（逗号分隔）
	private HashMap<String, String> mCheckMap = new HashMap<String, String>();

	/**
	 * Receives mCheckMap after each row click; set it through setListener before the first click,
	 * since onChecked is called with no null check.
	 */
	private ComNotifySelectorActivity.CheckListener checkListener;

	private Context mContext;

	/**
	 * Parses and shows a new server answer; getDTOArray handles each success value.
	 */
	public void setJsonData(String jsonArr) {
		getDTOArray(jsonArr);
	}

	public ComNotifySelectGroupFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// The layout is inflated into this view before initView, which looks up the list inside
		// it.
		inflate(context, R.layout.com_mail_compair_fragment, this);
		initView();
	}

	public ComNotifySelectGroupFragment(Context context) {
		this(context, null);
	}

	public ComNotifySelectGroupFragment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {

		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mListView = (ListView) findViewById(R.id.country_lvcountry);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is lowered by one before indexing group, so position 0 and any
				// position past the last group do nothing.
				final int pos = position - 1;
				if (pos < group.size() && pos >= 0) {
					if (!group.get(pos).isGroupCheck()) {
						group.get(pos).setGroupCheck(true);
						String childId = "";
						System.out.println(pos + "g" + childJson.get(pos).size()
								+ "");
						// Joins every entry id of the group with commas and no trailing comma,
						// e.g. ids 3, 5 and 8 give "3,5,8".
						for (int i = 0; i < childJson.get(pos).size(); i++) {
							childId = childId
									+ childJson.get(pos).get(i).getId()
									+ (i == childJson.get(pos).size() - 1 ? ""
											: ",");

						}
						Log.i("childId", group.get(pos).getGroupId() + "分开"
								+ childId);
						// Replaces any earlier value for this group id, so a checked group's entry
						// always lists the whole group.
						mCheckMap.put(group.get(pos).getGroupId(), childId);
					} else {
						group.get(pos).setGroupCheck(false);
						mCheckMap.remove(group.get(pos).getGroupId());

					}
					// The full map goes to the listener on every toggle, with true as second
					// argument where the type view passes false.
					checkListener.onChecked(mCheckMap, true);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	public void setListener(ComNotifySelectorActivity.CheckListener mListener) {
		checkListener = mListener;

	}

	/**
	 * Keeps the caller's map by reference, so later clicks add and remove entries in that same
	 * map. For a map value "3,5,8", a group of three entries is checked and a group of four is
	 * not.
	 */
	public void notifyListData(HashMap<String, String> checkMap) {
		mCheckMap = checkMap;
		for (int i = 0; i < group.size(); i++) {
			if (mCheckMap.containsKey(group.get(i).getGroupId())) {

				String[] strArray = convertStrToArray(mCheckMap.get(group
						.get(i).getGroupId()));
				if (strArray.length == childJson.get(i).size()) {
					group.get(i).setGroupCheck(true);
				} else {
					group.get(i).setGroupCheck(false);
				}
			} else {
				group.get(i).setGroupCheck(false);
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 将字符串转成字符串数组
	 * 
	 * @param str
	 * @return
	 */
	private String[] convertStrToArray(String str) {
		// Returns null for null or empty input, otherwise the comma-split pieces; "3,5" gives two
		// ids.
		String[] strArray = null;
		if (TextUtils.isEmpty(str)) {
			return strArray;
		} else {
			strArray = str.split(","); // 拆分字符为"," ;
														// // 然后把结果交给数组strArray
			return strArray;
		}
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {
			// Expects an object with success and data, where data is an object whose keys each
			// hold an array of entries, one key per group.
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj.get("success").toString().equals("1")) {

				JSONObject jobj1 = new JSONObject(jobj.get("data").toString());

				// Both lists are emptied together so that group i still matches childJson i after
				// the rebuild.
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

						// Name and id of a group come from its first entry; an empty array adds
						// neither a group nor a child list, which keeps the index pairing.
						if (i == 0) {
							MailListGroupEntry mMailListGroupEntry = new MailListGroupEntry();
							String key = mComNotifyEntry
									.getDepartment_name_list();
							mMailListGroupEntry.setGroupName(key);
							mMailListGroupEntry.setGroupId(mComNotifyEntry
									.getDepartment_id());
							mMailListGroupEntry.setGroupCheck(false);
							group.add(mMailListGroupEntry);
						}

					}
					if (!childJsonItem.isEmpty()) {
						childJson.add(childJsonItem);
					}

				}

				// The adapter is created and attached once, on the first successful answer; later
				// answers only refresh it, because it reads group directly.
				if (adapter == null) {
					adapter = new InfoListAdapter();
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (jobj.get("success").toString().equals("-1")) {

				// A success value of -1 shows the message, blanks every stored login value and
				// opens the login screen.
				Toast.makeText(mContext, jobj.get("message").toString(), Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(getContext(), LoginActivity.class);
				SharedPreferences sp = mContext.getSharedPreferences(
						"LOGIN_SP", (Context.MODE_MULTI_PROCESS));
				SharedPreferences.Editor spe = sp.edit();
				spe.putString("LOGIN_ID", "");
				spe.putString("LOGIN_TOKEN", "");
				spe.putString("UPTIME", "");
				spe.putString("ROLE", "");
				spe.putString("PHOTO", "");
				spe.commit();
				mContext.startActivity(intent);

			}

			else if (jobj.get("success").toString().equals("0")) {
				Toast.makeText(mContext, jobj.get("message").toString(), Toast.LENGTH_LONG)
						.show();

			}

		} catch (Exception e) {
			// Any parse or type error is printed and dropped; the view keeps whatever lists it
			// holds at that point.
			e.printStackTrace();
		}
	}

	/**
	 * One row per group; the check icon is read from each group's flag, so a click only needs to
	 * flip that flag and refresh.
	 */
	private class InfoListAdapter extends BaseAdapter {

		public int getCount() {
			return group.size();
		}

		public Object getItem(int position) {
			return group.get(position);
		}

		public long getItemId(int posotion) {
			return posotion;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			MailListGroupEntry mMailListGroupEntry = group.get(position);

			// Rows are recycled: a new row is inflated only when none is passed in, and its
			// looked-up views are kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.info_select_child_list_item, null);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.info_select_text);

				holder.mCheckIcon = (ImageView) convertView
						.findViewById(R.id.info_select_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String title = mMailListGroupEntry.getGroupName();

			holder.mTitle.setText(title);
			if (mMailListGroupEntry.isGroupCheck()) {
				holder.mCheckIcon.setBackgroundResource(R.drawable.check_selected);
			} else {
				holder.mCheckIcon
						.setBackgroundResource(R.drawable.check_unselected);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView mTitle;
			ImageView mCheckIcon;
		}

	}
}
