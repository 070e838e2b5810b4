/*
 * Shows a list of info entries for the current type. It fetches the entries with a paged POST
 * request, caches the raw JSON reply in a SharedPreferences file kept per type id, and parses it
 * into an expandable list. Each key of the reply's info object becomes a group header, each array
 * element becomes a child row, and all groups are expanded. An autocomplete box suggests reporter
 * names; picking one re-parses the cached JSON so that only that reporter's rows remain.
 * onCreateView must run before any load, because it sets the preferences, list view and inflater
 * that loadData, getDTOArray and the adapter use.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.InfoDetailActivity;
import com.evnelor.forestactivity.InfoNewActivity;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.adapter.SearchAdapter;
import com.evnelor.forestactivity.entity.InfoContentEntry;
import com.evnelor.forestactivity.entity.InfoEntry;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoFragment extends Fragment implements XListViewFoot.IXListViewListener {
	/**
	 * Combined with the type id to name the preferences file, so each type keeps its own cached
	 * reply under the CONTENT key.
	 */
	private static final String INFO_LIST = "INFO_LIST";
	private static final String CONTENT = "CONTENT";
	private SharedPreferences mSharedPreferences;
	private LeProgressDialog mProgressDialog;
	private LayoutInflater mInflater;
	private ContactsInfoAdapter mInfoListAdapter;
	private XListViewFoot mListView;
	/**
	 * childList, childContentList and group are parallel: group.get(g) is a header, and
	 * childList.get(g).get(c) and childContentList.get(g).get(c) describe the same row.
	 * getDTOArray clears and rebuilds all three together.
	 */
	private List<List<InfoEntry>> childList = new ArrayList<List<InfoEntry>>();
	private List<List<List<InfoContentEntry>>> childContentList = new ArrayList<List<List<InfoContentEntry>>>();
	private List<String> group = new ArrayList<String>();
	/**
	 * Flattened copy of allchildList, index-aligned with names, used to map a picked suggestion
	 * back to an entry.
	 */
	private List<InfoEntry> infoList = new ArrayList<InfoEntry>();
	private AutoCompleteTextView mSearchView;
	private SearchAdapter searchAdapter;
	private int pageSize = 10;
	private int page = 1;
	private String[] names;
	/**
	 * Holds the rows of the last unfiltered parse, so search suggestions still list every reporter
	 * while the visible list is filtered.
	 */
	private List<List<InfoEntry>> allchildList = new ArrayList<List<InfoEntry>>();
	private List<List<InfoEntry>> seachchildList = new ArrayList<List<InfoEntry>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.info_fragment, null);
		// Keying the file by type id keeps one type's cached reply from being shown for another
		// type.
		mSharedPreferences = getActivity().getSharedPreferences(INFO_LIST + Utils.getTypeId(),
				getActivity().MODE_PRIVATE);
		TextView titleText = (TextView) view.findViewById(R.id.action_bar_title_text);
		titleText.setText(Utils.getTypeName());
		TextView backBtn = (TextView) view.findViewById(R.id.action_bar_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back to the home screen only when the host is MainActivity, since
				// switchContent belongs to that class.
				Fragment defaltFragment = new HomeFragment();
				if (getActivity() != null && getActivity() instanceof MainActivity) {
					MainActivity fca = (MainActivity) getActivity();
					fca.switchContent(defaltFragment);
				}
			}
		});
		TextView newBtn = (TextView) view.findViewById(R.id.action_bar_new);
		newBtn.setVisibility(View.VISIBLE);
		newBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), InfoNewActivity.class);
				intent.putExtra("id", Utils.getTypebianhao());
				// Opens the new-entry screen with the type number; onActivityResult reloads when
				// that screen returns result code 20.
				startActivityForResult(intent, 20);
							}
		});
		mSearchView = (AutoCompleteTextView)view
				.findViewById(R.id.info_search_edite_text);

		
		// Suggestions appear after a single typed character.
		mSearchView.setThreshold(1);
		
		mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Finds the infoList index whose reporter name equals the picked suggestion;
					// with duplicate names the last match wins, e.g. names [A, B, A] and picking
					// "A" give pos 2.
					int pos = -1;
					for (int i = 0; i < infoList.size(); i++) {
						if (searchAdapter.getItem(position).equals(infoList.get(i).getReporter_name())) {
							pos = i;
						}
					}
					String checkname = names[pos];
					// The filtered view is built from the cached reply without a network call; the
					// name passed is the non-empty one taken from names, which selects filtering
					// in getDTOArray.
					if (!TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
						
						getDTOArray(mSharedPreferences.getString(CONTENT, ""),false,checkname);
					}
					// Hides the keyboard and empties the box once the filter is applied.
					closedInput();
			}
		});
		

		mListView = (XListViewFoot) view.findViewById(R.id.info_framgment_xlistview);


		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The lookup uses the current childList, so positions refer to the filtered rows
				// when a search is active.
				InfoEntry mComNotifyEntry = childList.get(groupPosition).get(
						childPosition);
				Intent intent = new Intent();
				intent.putExtra("ID", mComNotifyEntry.getId());
				intent.setClass(getActivity(), InfoDetailActivity.class);
				getActivity().startActivity(intent);
				// Returning false lets the list go on with its default click handling after the
				// detail screen starts.
				return false;
			}

		});

		mInflater = inflater;
		// The dialog opened here is dismissed by the first onSuccess or onFailure of the load
		// started in onResume.
		setProgressDialog(true);
		return view;
	}
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any screen returning 20 triggers a forced
		// reload.
		switch (resultCode) {
		case 20:
			loadData(true);
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume fetches again from the network, so returning from the detail screen
		// refreshes the list.
		loadData(true);
	}
	
	private void closedInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				getActivity().INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mSearchView.clearFocus();
		mSearchView.setText("");
	}
	
	/**
	 * Flattens the nested lists in group order into infoList, then builds names in the same order
	 * for the suggestion adapter. The loop bound is group.size(), so the argument must hold at
	 * least one list per group.
	 */
	private void initSearchView(List<List<InfoEntry>> childList) {
		infoList.clear();
		for (int i = 0; i < group.size(); i++) {
			for (int j = 0; j < childList.get(i).size(); j++) {
				infoList.add(childList.get(i).get(j));
			}
		}

	    names = new String[infoList.size()];
	    for (int m = 0; m < infoList.size(); m++) {
	    	names[m] = infoList.get(m).getReporter_name();
	    }
	    searchAdapter = new SearchAdapter<String>(getActivity(),
			android.R.layout.simple_dropdown_item_1line,0,0,names,-1);
		mSearchView.setAdapter(searchAdapter);

	}


	private void loadData(final boolean isMore) {
		// A true isMore, or an empty cache, sends the request; otherwise the cached reply is
		// parsed without a network call.
		if (isMore
				|| TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
			Log.i("login_token","编号"+Utils.getTypeId());
			RequestParams params = new RequestParams();
			params.addBodyParameter("login_token", Utils.getLogin_token());
			params.addBodyParameter("type_id", Utils.getTypeId());
			params.addBodyParameter("pageSize", pageSize + "");
			params.addBodyParameter("page", page + "");
			params.addBodyParameter("bymonth", "1");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,UrlEntry.INFO_LIST, params,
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
							Log.i("aaaa", " info responseInfo.result = "
									+ responseInfo.result);
							// The dialog is closed before the detached-activity check, so it never
							// stays open after the fragment leaves.
							setProgressDialog(false);
							if (getActivity() == null) {
								return;
							}
							// The reply is parsed twice through ActionItems, once for its type
							// code and once for its message.
							int successType = Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result).get("type"));
							String message = ActionItems.getdatatoArray1(responseInfo.result).get("message");
							switch (successType) {
							case 1:
								// The list is rebuilt first, and the reply is cached only for type
								// 1, so an error reply never replaces the last good cache.
								getDTOArray(responseInfo.result,isMore,"");
								SharedPreferences.Editor mEdit = mSharedPreferences
										.edit();
								mEdit.putString(CONTENT, responseInfo.result);
								mEdit.commit();
								break;
							case 0:
								Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
								break;
							case -1:
								Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								// This local variable shadows the field, so the per-type cache
								// file reference stays unchanged while the login values are
								// cleared.
								SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
    	                        SharedPreferences.Editor edit = mSharedPreferences.edit();
    	                        edit.putString("LOGIN_ID","");
    	                        edit.putString("LOGIN_TOKEN", "");
    	                        edit.putString("UPTIME", "");
    	                        edit.putString("ROLE", "");
    	                        edit.putString("PHOTO", "");
    	                        edit.commit();
								startActivity(intent);
								break;
							default:
								break;
							}
							// Stops the pull indicators after any handled type, but not when the
							// activity is gone, because of the early return above.
							onLoad();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							setProgressDialog(false);
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(
									getActivity().getApplicationContext(),
									R.string.loading_fail, Toast.LENGTH_LONG)
									.show();
							onLoad();
						}
					});

						}else {
							// Uses the cached reply when it exists and no forced reload was asked
							// for.
							getDTOArray(mSharedPreferences.getString(CONTENT, ""),isMore,"");
						}
	}
	
	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString,boolean isMore,String reporterName) {
		group.clear();
		childList.clear();
		childContentList.clear();
		// Only the unfiltered call passes the literal "", so only it resets allchildList; a
		// filtered call keeps the last full set for suggestions.
		if(reporterName == ""){
			allchildList.clear();
		}
		try {

			JSONObject jobj = new JSONObject(jsonString);
			if (jobj.get("success").toString().equals("1")) {
				JSONObject jobjdata = new JSONObject(jobj.get("data").toString());

				// An info value serialised as "[]" means no groups, yet the adapter is still
				// refreshed below, which empties the list.
				if (!jobjdata.get("info").toString().equals("[]")) {
					JSONObject jobj1 = new JSONObject(jobjdata.get("info")
							.toString());

					Iterator<String> iter = jobj1.keys();
					while (iter.hasNext()) {
						List<InfoEntry> childJsonItem = new ArrayList<InfoEntry>();
						// 获取对应父项
						String key = iter.next();
						group.add(key);
						JSONArray jArrData = jobj1.getJSONArray(key);

						List<List<InfoContentEntry>> contentListitem = new ArrayList<List<InfoContentEntry>>();
						// 读取每一项子项
						for (int i = 0; i < jArrData.length(); i++) {
							JSONObject jobj2 = jArrData.optJSONObject(i);
							Gson gson = new GsonBuilder().create();
							InfoEntry mComNotifyEntry = gson
									.fromJson(jobj2.toString(), InfoEntry.class);
							if(reporterName == ""){
								childJsonItem.add(mComNotifyEntry);
								JSONArray jArrContext = new JSONArray(jobj2
										.get("content").toString());
								List<InfoContentEntry> contentList = new ArrayList<InfoContentEntry>();
								for (int j = 0; j < jArrContext.length(); j++) {
									JSONObject jobj3 = jArrContext.optJSONObject(j);
									InfoContentEntry contentEntry = new InfoContentEntry();
									contentEntry.setKey(jobj3.getString("key"));
									contentEntry.setValue(jobj3.getString("value"));
									contentList.add(contentEntry);
								}
								contentListitem.add(contentList);
							}else if (mComNotifyEntry.getReporter_name().equals(reporterName)){
								childJsonItem.add(mComNotifyEntry);
								JSONArray jArrContext = new JSONArray(jobj2
										.get("content").toString());
								List<InfoContentEntry> contentList = new ArrayList<InfoContentEntry>();
								for (int j = 0; j < jArrContext.length(); j++) {
									JSONObject jobj3 = jArrContext.optJSONObject(j);
									InfoContentEntry contentEntry = new InfoContentEntry();
									contentEntry.setKey(jobj3.getString("key"));
									contentEntry.setValue(jobj3.getString("value"));
									contentList.add(contentEntry);
								}
								contentListitem.add(contentList);
							}
						}
						// One entry per key is added to each list, which keeps group, childList
						// and childContentList indices aligned.
						childList.add(childJsonItem);
						if(reporterName == ""){
							allchildList.add(childJsonItem);
						}
						childContentList.add(contentListitem);
					}
				}

				// The first successful parse creates and attaches the adapter; later parses only
				// notify it.
				if (mInfoListAdapter == null) {
					mInfoListAdapter = new ContactsInfoAdapter();
					mListView.setAdapter(mInfoListAdapter);
				} else {
					mListView.requestLayout();
					mInfoListAdapter.notifyDataSetChanged();
				}
				// Expands every group, since headers are not meant to be collapsed by default.
				for (int i = 0; i < mInfoListAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
				initSearchView(allchildList);
			} else if (jobj.get("success").toString().equals("-1")) {
				Toast.makeText(getActivity(), jobj.get("message").toString(), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Assigns the login file to the field itself, clears the login values, and then
				// finishes the host activity as well as opening the login screen.
				mSharedPreferences = getActivity().getSharedPreferences("LOGIN_SP", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putString("LOGIN_ID","");
                edit.putString("LOGIN_TOKEN", "");
                edit.putString("UPTIME", "");
                edit.putString("ROLE", "");
                edit.putString("PHOTO", "");
                edit.commit();
				startActivity(intent);
				getActivity().finish();
			} else if (jobj.get("success").toString().equals("0")) {
				Toast.makeText(getActivity(), jobj.get("message").toString(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Always drops any current dialog first, so repeated calls never stack dialogs; a new one is
	 * shown only when isShow is true and the factory returns one.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(
					getActivity(), R.string.loading, true);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

	private class ContactsInfoAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			InfoEntry mComNotifyEntry;
			// Positions beyond the current lists, which can happen while the data is being
			// rebuilt, return the recycled view unchanged.
			if (groupPosition < childList.size()) {
				if (childPosition < childList.get(groupPosition).size()) {
					mComNotifyEntry = new InfoEntry();
					mComNotifyEntry = childList.get(groupPosition).get(
							childPosition);
				} else {
					return convertView;
				}
			} else {
				return convertView;
			}
			// A new row is inflated on every call; convertView is not reused.
			convertView = mInflater.inflate(R.layout.info_fragment_list_item,
					null);
			TextView mTitle = (TextView) convertView
					.findViewById(R.id.info_list_name_text);
			TextView mInfo = (TextView) convertView
					.findViewById(R.id.info_list_type_text);
			TextView mTitle2 = (TextView) convertView
					.findViewById(R.id.info_list_name_text2);
			mTitle2.setVisibility(View.VISIBLE);
			TextView mInfo2 = (TextView) convertView
					.findViewById(R.id.info_list_type_text2);
			String title = mComNotifyEntry.getReporter_name();
			mTitle.setText(title);
			String data = mComNotifyEntry.getCreate_date();

			// Empty dates and the placeholder text are shown as they are; other values are parsed
			// as "yyyy-MM-dd HH:mm:ss" and shown as month and day, with the raw text kept if
			// parsing fails.
			if (TextUtils.isEmpty(data)
					|| data
							.equals(getResources().getString(R.string.info_create_data_text))) {
				mTitle2.setText(data);
			} else {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"MM月dd日 ");
					mTitle2.setText(formatter2.format(formatter.parse(data))
							.toString());
				} catch (ParseException e) {
					mTitle2.setText(data);
					e.printStackTrace();
				}
			}

			String replayCount = mComNotifyEntry.getReply_num();
			mInfo2.setText(getResources().getString(R.string.info_reply_count)
					+ replayCount);

			List<InfoContentEntry> contentListitem = childContentList.get(
					groupPosition).get(childPosition);
			String info = "";
			// Each pair is put in front of the text built so far, so the last pair shows first
			// with no separator: [a:1, b:2] gives "a : 1", then "b : 2a : 1".
			for (InfoContentEntry contentEntry : contentListitem) {
				info = contentEntry.getKey() + " : " + contentEntry.getValue()
						+ info;
			}
			mInfo.setText(info);
			return convertView;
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
			convertView = mInflater.inflate(R.layout.info_select_group_item, null);

			ImageView mImageView = (ImageView) convertView.findViewById(R.id.info_select_group_image);
			// Group rows show only the header text; the icon is hidden.
			mImageView.setVisibility(View.GONE);
			TextView mInfo = (TextView) convertView.findViewById(R.id.info_select_group_text);
			mInfo.setText(group.get(groupPosition));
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

	@Override
	public void onRefresh() {
		// Pull-to-refresh starts again from the first page and always goes to the network.
		page=1;
		loadData(true);
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		// Records the current time as the last refresh label, then stops both the refresh and the
		// load-more indicators so neither keeps spinning.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		mListView.setRefreshTime(str);
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

}
