/*
 * Lets the user pick people from a contact list that is fetched by POST, grouped by department in
 * an expandable list, with a name search box above it. When the intent's isInfo extra is true,
 * each tap on a row or a search hit toggles a person, adding or removing a label in the bottom bar
 * and an id-to-name entry in map, and the confirm button returns every pick. Otherwise the first
 * tap returns that one person at once. The adapter, the search index and both click handlers share
 * group and childJson, so these must be rebuilt together.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.adapter.SearchAdapter;
import com.evnelor.forestactivity.entity.MailListEntry;
import com.evnelor.forestactivity.entity.PositionEntry;
import com.evnelor.forestactivity.entity.UrlEntry;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoSelectorActivity extends ActionItems {
	private static final String MAIL_LIST_NO = "MAIL_LIST_NO";
	private static final String CONTENT = "CONTENT";
	private SearchAdapter searchAdapter;
	// 分组数组
	private List<String> group = new ArrayList<String>();
	// 二维数组
	private List<List<MailListEntry>> childJson = new ArrayList<List<MailListEntry>>();
	private LayoutInflater mInflater;
	private Context mContext;
	private LeProgressDialog mProgressDialog;
	private SharedPreferences mSharedPreferences;
	private TextView confirmBtn;
	private View bottomView;
	private String receiveId = "";
	private String checkName = "";
	private ExpandableListView mListView;
	private LinearLayout mBottonView;
	private Boolean isInfo = false;
	/**
	 * The picked people's views in the bottom bar, keyed by their cell's packed position
	 * (ExpandableListView.getPackedPositionForChild), so each cell has its own key.
	 */
	private Map<Long, View> viewList = new HashMap<Long, View>();
	/**
	 * Parallel to infoList: entry k holds the group and child index of infoList's k-th person,
	 * which lets a search hit be mapped back to its cell.
	 */
	private List<PositionEntry> positionList = new ArrayList<PositionEntry>();
	private List<MailListEntry> infoList = new ArrayList<MailListEntry>();
	/**
	 * Names in infoList's order, handed to the search adapter.
	 */
	private String[] names;
	private AutoCompleteTextView mSearchView;
	/**
	 * People picked in multi-select mode, id to name. getTextView fills it, an uncheck removes the
	 * id, and the confirm button returns it.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private ContactsInfoAdapter expandableListAdapter;
	private int i = 0;

	public InfoSelectorActivity() {
		super("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_new_select);
		// mContext must be set before initResource and the preferences call, both of which use it.
		mContext = this;
		mSharedPreferences = mContext.getSharedPreferences(MAIL_LIST_NO, Context.MODE_PRIVATE);
		initResource();
		// loadData runs after initResource, since the reply handling uses mListView and receiveId
		// set there.
		loadData();
	}

	private void initResource() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// A non-null receiveId marks that person as checked in the list, and it makes every
			// group expand after loading.
			receiveId = intent.getStringExtra("receiveId");
		}
		if (intent != null) {
			// True means multi-select with the bottom bar. False, the default, means a one-tap
			// pick that returns at once.
			isInfo = intent.getBooleanExtra("isInfo", false);
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView view = (TextView) findViewById(R.id.action_bar_title_text);
		view.setText(R.string.select_people);
		TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSearchView = (AutoCompleteTextView) this.findViewById(R.id.info_search_edite_text);
		// A threshold of 1 opens the suggestions after the first typed character.
		mSearchView.setThreshold(1);
		mSearchView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击输入框中的选项
				int pos = -1;
				// The n-th row with a name in the dropdown is the n-th person with that name, as
				// the filter keeps the order of infoList.
				int same = 0;
				for (int i = 0; i < position; i++) {
					if (searchAdapter.getItem(i).equals(searchAdapter.getItem(position))) {
						same++;
					}
				}
				// Finds the match whose rank among same-named people equals same. For example,
				// with names [Li, Wang, Li] and the second Li's row, same is 1. The first Li only
				// decrements it to 0, Wang does not match, and pos ends at 2.
				for (int i = 0; i < infoList.size(); i++) {
					if (searchAdapter.getItem(position).equals(infoList.get(i).getName()) && same-- == 0) {
						pos = i;
					}
				}
				// positionList shares infoList's order, so pos gives the cell in childJson.
				PositionEntry positionEntry = positionList.get(pos);
				int groupPosition = positionEntry.getGroupPosition();
				int childPosition = positionEntry.getChildPosition();

				String name = childJson.get(groupPosition).get(childPosition).getName();
				String idchild = childJson.get(groupPosition).get(childPosition).getId();
				// Same toggle as onChildClick below, plus hiding the keyboard and expanding the
				// group so the person's row can be seen.
				if (isInfo) {
					if (!childJson.get(groupPosition).get(childPosition).isChecked()) {
						childJson.get(groupPosition).get(childPosition).setChecked(true);

						View newView = getTextView(name, idchild);
						mBottonView.addView(newView);
						viewList.put(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition), newView);
						// The count shown is the bar's child count less one. For example, a bar
						// with three children shows two.
						confirmBtn.setText(Utils.getMainString(mContext, R.plurals.select_confirm_list, mBottonView.getChildCount() - 1));
					} else {
						childJson.get(groupPosition).get(childPosition).setChecked(false);

						// The cell's packed position finds the label that was added when it was
						// checked.
						mBottonView.removeView(viewList.get(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)));
						confirmBtn.setText(Utils.getMainString(mContext, R.plurals.select_confirm_list, mBottonView.getChildCount() - 1));
						map.remove(idchild);
					}
					Log.i("aaaaa", mBottonView.getChildCount() + "");
					if (expandableListAdapter != null) {
						expandableListAdapter.notifyDataSetChanged();
					}
					// closedInput also clears the typed text.
					closedInput();
					mListView.expandGroup(groupPosition);
				} else {
					// Single mode: the chosen id and name go back as extras and the screen closes.
					receiveId = childJson.get(groupPosition).get(childPosition).getId();
					checkName = childJson.get(groupPosition).get(childPosition).getName();

					Intent aintent = new Intent(InfoSelectorActivity.this, WorkTaskNewActivity.class);
					aintent.putExtra("receiveId", receiveId);
					aintent.putExtra("checkName", checkName);
					setResult(Activity.RESULT_OK, aintent);
					finish();
				}
			}
		});
		mBottonView = (LinearLayout) findViewById(R.id.com_select_view);
		mListView = (ExpandableListView) findViewById(R.id.work_task_new_select_listview);
		mListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String name = childJson.get(groupPosition).get(childPosition).getName();
				String idchild = childJson.get(groupPosition).get(childPosition).getId();
				if (isInfo) {
					// Checking adds a label and, through getTextView, an entry in map. Unchecking
					// removes both.
					if (!childJson.get(groupPosition).get(childPosition).isChecked()) {
						childJson.get(groupPosition).get(childPosition).setChecked(true);

						View newView = getTextView(name, idchild);
						mBottonView.addView(newView);
						viewList.put(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition), newView);
						confirmBtn.setText(Utils.getMainString(mContext, R.plurals.select_confirm_list, mBottonView.getChildCount() - 1));
					} else {
						childJson.get(groupPosition).get(childPosition).setChecked(false);

						mBottonView.removeView(viewList.get(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)));
						confirmBtn.setText(Utils.getMainString(mContext, R.plurals.select_confirm_list, mBottonView.getChildCount() - 1));
						map.remove(idchild);
					}
					Log.i("aaaaa", mBottonView.getChildCount() + "");
					if (expandableListAdapter != null) {
						// Redraws the rows so the check icon follows the new state.
						expandableListAdapter.notifyDataSetChanged();
					}
				} else {
					receiveId = childJson.get(groupPosition).get(childPosition).getId();
					checkName = childJson.get(groupPosition).get(childPosition).getName();
					Intent aintent = new Intent(InfoSelectorActivity.this, WorkTaskNewActivity.class);
					aintent.putExtra("receiveId", receiveId);
					aintent.putExtra("checkName", checkName);
					setResult(Activity.RESULT_OK, aintent);
					finish();
				}
				// Returns false, so the click is not reported as handled.
				return false;
			}
		});
		bottomView = findViewById(R.id.info_select_bottom_view);
		// The bar is only made visible in multi-select mode. Otherwise it keeps its layout's
		// visibility.
		if (isInfo) {
			bottomView.setVisibility(View.VISIBLE);
		}
		confirmBtn = (TextView) findViewById(R.id.info_select_determine);
		// Starts at zero picks.
		confirmBtn.setText(Utils.getMainString(mContext, R.plurals.select_confirm_list, 0));
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent aintent = new Intent(InfoSelectorActivity.this, WorkTaskNewActivity.class);
				String receiveId = "";
				String checkName = "";
				int i = 0;
				// Each id and name come from the same entry, so both strings keep the same order.
				// For example, {a=Ann, b=Bob} may give "a,b" and "Ann,Bob", with no comma after
				// the last item. An empty map gives two empty strings.
				for (Entry<String, String> m : map.entrySet()) {
					receiveId = receiveId + m.getKey();
					checkName = checkName + m.getValue();
					if (i != map.size() - 1) {
						receiveId = receiveId + ",";
						checkName = checkName + ",";
					}
					i++;
				}
				aintent.putExtra("receiveId", receiveId);
				aintent.putExtra("checkName", checkName);
				setResult(Activity.RESULT_OK, aintent);
				finish();
			}
		});
	}

	/**
	 * 选中输入框后关闭输入法
	 */
	private void closedInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the search field's window, then drops focus from the field.
		inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mSearchView.clearFocus();
		// 清空内容
		mSearchView.setText("");
	}

	private void initSearchView() {
		// Both lists are cleared first so a reload rebuilds them rather than appending. This must
		// run after group and childJson are filled.
		infoList.clear();
		positionList.clear();
		// Example: groups with 2 and 1 people give positions (0,0), (0,1), (1,0), in that order.
		for (int i = 0; i < group.size(); i++) {
			for (int j = 0; j < childJson.get(i).size(); j++) {
				infoList.add(childJson.get(i).get(j));
				// 记录所在位置(父,子)
				PositionEntry position = new PositionEntry();
				position.setChildPosition(j);
				position.setGroupPosition(i);
				positionList.add(position);
			}
		}

		names = new String[infoList.size()];
		for (int i = 0; i < infoList.size(); i++) {
			names[i] = infoList.get(i).getName();
		}
		// The adapter gets names in infoList's order, which the search click handler relies on.
		searchAdapter = new SearchAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, 0, 0, names, -1);
		mSearchView.setAdapter(searchAdapter);
	}

	/**
	 * 返回被选中的视图
	 */
	private View getTextView(String text, String id) {
		// Records the pick in map as a side effect, so every label made here counts toward the
		// confirm result.
		map.put(id, text);
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setSingleLine(true);
		textView.setBackgroundResource(R.drawable.holder_bg_white);
		// The same dimension serves as both padding and margin.
		int maigin = (int) getResources().getDimension(R.dimen.com_select_new_text_maigin);
		textView.setPadding(maigin, maigin, maigin, maigin);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(maigin, maigin, maigin, maigin);
		textView.setLayoutParams(lp);
		return textView;
	}

	private void loadData() {
		// The success and failure callbacks both dismiss this dialog.
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("bydepartment", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.MAIL_LIST_URL, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaaa", " mail responseInfo.result = " + responseInfo.result);
				// The raw reply is cached under CONTENT before its type is checked, so an error
				// reply replaces the cache too.
				Editor mEdit = mSharedPreferences.edit();
				mEdit.putString(CONTENT, responseInfo.result);
				mEdit.commit();
				setProgressDialog(false);
				// The reply is parsed twice, once for type and once for message. A type of 1
				// rebuilds the list, 0 shows the message, and -1 shows it, calls relogin and
				// closes the screen.
				int type = Integer.parseInt(getdatatoArray(responseInfo.result).get("type"));
				String message = getdatatoArray(responseInfo.result).get("message");
				switch (type) {
				case 1:
					getDTOArray(responseInfo.result);
					break;
				case 0:
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					break;
				case -1:
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					relogin();
					finish();
					break;
				default:
					break;
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only shows a toast, and the list is left as it was.
				setProgressDialog(false);
				Toast.makeText(mContext.getApplicationContext(), R.string.loading_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {
			// Cleared before parsing. On a parse error the exception is only printed, and the
			// lists keep whatever was added so far.
			group.clear();
			childJson.clear();
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj.get("success").toString().equals("1")) {
				JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
				// Each key of data is one department, and its array holds that department's
				// people. The key itself is not shown.
				Iterator<String> iter = jobj1.keys();
				while (iter.hasNext()) {
					List<MailListEntry> childJsonItem = new ArrayList<MailListEntry>();
					JSONArray jArrData = jobj1.getJSONArray(iter.next());
					for (int i = 0; i < jArrData.length(); i++) {
						JSONObject jobj2 = jArrData.optJSONObject(i);
						Gson gson = new GsonBuilder().create();
						MailListEntry mComNotifyEntry = gson.fromJson(jobj2.toString(), MailListEntry.class);
						childJsonItem.add(mComNotifyEntry);
						// The group label comes from the first person's department_name_list, so
						// a department with no one in it is left out, keeping the two lists in
						// step.
						if (i == 0) {
							String key = jobj2.getString("department_name_list");
							group.add(key);
						}
					}
					if (jArrData.length() != 0) {
						childJson.add(childJsonItem);
					}
				}
				// The adapter is created once and reads the shared lists directly, so later loads
				// only need a notify.
				if (expandableListAdapter == null) {
					expandableListAdapter = new ContactsInfoAdapter();
					mListView.setAdapter(expandableListAdapter);
				} else {
					expandableListAdapter.notifyDataSetChanged();
				}
				// Rebuilt after the lists so that search positions match the new cells.
				initSearchView();
				// getStringExtra gives null when the extra is absent, so groups only open on their
				// own when a receiveId was passed.
				if (receiveId != null) {
					for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
						mListView.expandGroup(i);
					}
				}
			} else if (jobj.get("success").toString().equals("-1")) {
				Toast.makeText(InfoSelectorActivity.this, jobj.get("message").toString(), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(InfoSelectorActivity.this, LoginActivity.class);
				// This reassigns the field, so after this branch mSharedPreferences points at
				// LOGIN_SP instead of the mail list store.
				mSharedPreferences = getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
				Editor edit = mSharedPreferences.edit();
				// Empties the stored login values before the login screen opens.
				edit.putString("LOGIN_ID", "");
				edit.putString("LOGIN_TOKEN", "");
				edit.putString("UPTIME", "");
				edit.putString("ROLE", "");
				edit.putString("PHOTO", "");
				edit.commit();
				startActivity(intent);
				finish();
			} else if (jobj.get("success").toString().equals("0")) {
				Toast.makeText(getApplicationContext(), jobj.get("message").toString(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置对话框
	 * 
	 * @param isShow
	 */
	private void setProgressDialog(boolean isShow) {
		// Any showing dialog is dismissed first, so calling with true twice leaves only one on
		// screen.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(mContext, R.string.loading, true);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * 
	 * 内部适配类
	 */
	private class ContactsInfoAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childJson.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are child positions and hasStableIds is false, so ids repeat across groups.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childJson.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			MailListEntry mComNotifyEntry = new MailListEntry();
			mComNotifyEntry = childJson.get(groupPosition).get(childPosition);
			// A new row is inflated on every call, and convertView is not reused.
			convertView = mInflater.inflate(R.layout.info_select_child_list_item, null);
			TextView mTitle = (TextView) convertView.findViewById(R.id.info_select_text);
			ImageView mCheckIcon = (ImageView) convertView.findViewById(R.id.info_select_image);

			String title = mComNotifyEntry.getName();
			mTitle.setText(title);
			// 已勾选或与传入的 receiveId 相同时显示选中状态
			if (mComNotifyEntry.isChecked() || (receiveId != null && receiveId.equals(mComNotifyEntry.getId()))) {
				mCheckIcon.setBackgroundResource(R.drawable.check_selected);
			} else {
				mCheckIcon.setBackgroundResource(R.drawable.check_unselected);
			}
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupId) {
			return groupId;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.info_select_group_item, null);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.info_select_group_image);
			TextView mInfo = (TextView) convertView.findViewById(R.id.info_select_group_text);
			mInfo.setText(group.get(groupPosition));
			if (isExpanded == true) {
				arrow.setImageResource(R.drawable.group_arrow_open);
			} else if (isExpanded == false) {
				arrow.setImageResource(R.drawable.group_arrow_close);
			}
			return convertView;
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
