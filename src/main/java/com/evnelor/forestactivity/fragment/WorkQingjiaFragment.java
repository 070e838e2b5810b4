/*
 * Shows the user's leave requests as the first of three pager tabs; the other two tabs are views
 * built from the same context. On creation the layout is inflated and the toolbar is set up. Then
 * loadData fills the list from a cached reply kept in private preferences, and after that from a
 * POST carrying the login token. A successful reply is parsed by getDTOArray into the shared lists
 * of string maps, which both the SimpleAdapter and the row click handler read, and the raw reply
 * is cached for the next start. A reply type of -1 clears the stored login and opens the login
 * screen, and pull-to-refresh repeats the request.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.WorkLeaveDetailActivity;
import com.evnelor.forestactivity.WorkLeaveNewActivity;
import com.evnelor.forestactivity.entity.QingjiaEntry;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.ui.PagerSlidingTabStrip;
import com.evnelor.forestactivity.ui.ViewPagerAdapter;
import com.evnelor.forestactivity.ui.XListView;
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

public class WorkQingjiaFragment  extends Fragment implements XListView.IXListViewListener{
	private Context mContext;
	private LayoutInflater mInflater;
	private XListView mXlistView;
	private LeProgressDialog mProgressDialog;
	
	
	private List<String> group = new ArrayList<String>();
	private Map<String, String> childmap = new HashMap<String, String>();
	/**
	 * Rows shown in the list, one map per leave entry, keyed by name, content, status,
	 * create_time, id, start_time, end_time, shenpi_content and shenpi_name; getDTOArray rebuilds
	 * it and the row click handler reads it by position.
	 */
	private List<Map<String,String>> lists=new ArrayList<Map<String,String>>();
	private SimpleAdapter adapter ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for starting activities and fetching system services; onAttach runs before
		// onCreateView, so it is set by the time initView needs it.
		mContext = activity;
		
	}

	// 加载布局文件
	@SuppressWarnings("null")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.work_qingjia_fragment, null);
	  //加载SharePreferences
		mSharedPreferences = getActivity().getSharedPreferences(COM_GET_LIST, getActivity().MODE_PRIVATE);
		
		// initView has to come before loadData, because rendering a cached reply writes straight
		// into mXlistView.
		initView(view);
		loadData();
		return view;
	}
	
	// SharePrference 存储文件名常量
		private static final String COM_GET_LIST = "COM_QINGJIA_GET_LIST";
		private SharedPreferences mSharedPreferences;
		/**
		 * Key under which the last successful raw JSON reply is stored in COM_QINGJIA_GET_LIST.
		 */
		private static final String CONTENT = "CONTENT";
	
	private void initView(View view) {
		
		// 覆写上方状态栏
		view.findViewById(R.id.action_bar_lay).setVisibility(View.VISIBLE);
		view.findViewById(R.id.info_fragment_search_view).setVisibility(View.GONE);
		// 更换上方添加按钮样式
		TextView infoActionbarNew = (TextView) view.findViewById(R.id.action_bar_new);
		infoActionbarNew.setVisibility(View.INVISIBLE);
		TextView infoActionbarBack = (TextView) view.findViewById(R.id.action_bar_back);
		infoActionbarBack.setVisibility(View.VISIBLE);

		infoActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back replaces this fragment with a new HomeFragment only when the host is
				// MainActivity; with any other host the click does nothing.
				Fragment defaltFragment = new HomeFragment();
				if (getActivity() != null) {
					if (getActivity() instanceof MainActivity) {
						MainActivity fca = (MainActivity) getActivity();
						fca.switchContent(defaltFragment);
					}
				}
			}
		});
		TextView newBtn = (TextView) view.findViewById(R.id.action_bar_new);
		// The same action_bar_new view hidden above is shown again here, so it ends up visible and
		// opens the new leave form.
		newBtn.setVisibility(View.VISIBLE);
		newBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WorkLeaveNewActivity.class);
				startActivity(intent);

			}
		});
		// 设置标题
		((TextView) view.findViewById(R.id.action_bar_title_text)).setText("请假信息");
		// 设置列表区域替换控件
		mXlistView = (XListView) view.findViewById(R.id.info_framgment_xlistview);
		// 界面文件绍服务装载
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 刷新,加载 更多 监听设置
		mXlistView.setXListViewListener(this);
		// 标签页：我的请假、我收到的(待我审批)、我发出的
		final String[] titles = { "我的请假", "我收到的", "我发出的" };
		// Tab order matches titles: the leave list from this layout first, then the two other list
		// views built from the same context.
		final View[] pages = { mXlistView, new WorkLeaveMyGetFragment(mContext), new WorkLeaveMySendFragment(mContext) };
		((ViewGroup) mXlistView.getParent()).removeView(mXlistView);
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		pager.setAdapter(new ViewPagerAdapter(pages, titles));
		((PagerSlidingTabStrip) view.findViewById(R.id.viewpager_strip)).setViewPager(pager);
		mXlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// The click position is one ahead of the index in lists, so position 1 opens
				// lists[0]; every field is passed as an extra to the detail screen.
				String id = lists.get(position-1).get("id");
				String name = lists.get(position-1).get("name");
				String content = lists.get(position-1).get("content");
				String status = lists.get(position-1).get("status");
				String start_time = lists.get(position-1).get("start_time");
				String end_time = lists.get(position-1).get("end_time");
				String shenpi_content = lists.get(position-1).get("shenpi_content");
				String shenpi_name = lists.get(position-1).get("shenpi_name");

				Intent intent = new Intent(mContext, WorkLeaveDetailActivity.class);
				intent.putExtra("ID", id);
				intent.putExtra("name", name);
				intent.putExtra("content", content);
				intent.putExtra("status", status);
				intent.putExtra("start_time", start_time);
				intent.putExtra("end_time", end_time);
				intent.putExtra("shenpi_content", shenpi_content);
				intent.putExtra("shenpi_name", shenpi_name);
				mContext.startActivity(intent);
			}
		});

		
	}
	private void initData(){
		 // A new adapter is built and set on each call, binding name, content, status and the
		 // shortened create_time to the four text views of the row layout.
		 adapter=new SimpleAdapter(getActivity(), lists,
					R.layout.qingjiainfo_fragment_list_item, new String[] { "name",
							"content" ,"status","create_time" },
					new int[] { R.id.info_list_name_text, R.id.info_list_type_text ,R.id.info_list_type_text2,R.id.info_list_name_text2});
		 mXlistView.setAdapter(adapter);
	}
	
	public void loadData() {
		
		// Any cached reply is shown at once, so the list has content while the request is running.
		if (!TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
			getDTOArray(mSharedPreferences.getString(CONTENT, ""));
		}
	  // 派发消息启动等待提示框
		setProgressDialog(true);
	    // 填充提交数据
		RequestParams params = new RequestParams();
		String login_token=Utils.getLogin_token();
		// The login token is the only body parameter sent with this request.
		params.addBodyParameter("login_token",login_token);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_LEAVE_LIST_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaaa", " get responseInfo.result = " + responseInfo.result);
						// 取消loading
						setProgressDialog(false);
						// The dialog is dismissed before this check, so it is closed even when the
						// fragment has already left its activity; after that nothing else is
						// shown.
						if (getActivity() == null) return;
						// 处理格式化JSON数据
						if (ActionItems.getdatatoArray1(responseInfo.result).get("type") == null) {
							onFailure(null, responseInfo.result);
							return;
						}
						int resultType = Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result).get("type"));
						String message = ActionItems.getdatatoArray1(responseInfo.result).get("message");
						// A type other than -1, 1 or 0 matches no case and only stops the refresh
						// below.
						switch (resultType) {
						case -1:
							Toast.makeText(getActivity(),
									message,
									Toast.LENGTH_LONG).show();
							Intent intent=new Intent(getActivity(), LoginActivity.class);
							// This local variable shadows the field, which is why the caching step
							// uses WorkQingjiaFragment.this; all five login values in LOGIN_SP are
							// blanked before the login screen opens.
							SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
							SharedPreferences.Editor edit = mSharedPreferences.edit();	
							edit.putString("LOGIN_ID", "");
							edit.putString("LOGIN_TOKEN", "");
							edit.putString("UPTIME", "");
							edit.putString("ROLE", "");
							edit.putString("PHOTO","");
							edit.commit();	
							getActivity().startActivity(intent);
							break;
						case 1:
							// The reply is rendered first and cached afterwards, and the cache is
							// written even when parsing finds no rows.
							getDTOArray(responseInfo.result);
							SharedPreferences.Editor mEdit =WorkQingjiaFragment.this.mSharedPreferences.edit() ;
							mEdit.putString(CONTENT, responseInfo.result);
							mEdit.commit();
							break;
						case 0:
							Toast.makeText(getActivity(),
									message,
									Toast.LENGTH_LONG).show();
							break;
						}
						// Runs for every type that reaches the switch, including -1, so the
						// refresh header is stopped.
						onLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaaa", "  === onFailure ==");
						// 取消loading
						setProgressDialog(false);
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), R.string.loading_fail,
								Toast.LENGTH_LONG).show();
						onLoad();
					}
				});

	}

	
	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		// Rows are cleared and the adapter is notified before parsing, so a reply whose data is
		// the literal empty array leaves an empty list on screen.
		lists.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		try {
			JSONObject jobj = new JSONObject(jsonString);
			// Any data value other than the literal [] must be an array; otherwise getJSONArray
			// throws, and the catch leaves the cleared list.
			if(!jobj.get("data").toString().equals("[]")){
					JSONArray jArrData = jobj.getJSONArray("data");
					for (int i = 0; i < jArrData.length(); i++) {
						Map<String,String> child = new HashMap<String,String>();
						JSONObject jobj2 = jArrData.optJSONObject(i);
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						// Each element is decoded by Gson into a QingjiaEntry and then copied
						// field by field into a string map.
						QingjiaEntry mworkleaveEntry = gson.fromJson(jobj2.toString(),
								QingjiaEntry.class);
						if (mworkleaveEntry != null) {
							child.put("name", mworkleaveEntry.getEmployee_name());
							// create_time drops its first five characters and keeps the next
							// eleven, while the start and end times keep their first sixteen.
							child.put("create_time", mworkleaveEntry.getCreate_time().substring(5, 16));
							child.put("content", mworkleaveEntry.getContent());
							child.put("status",mworkleaveEntry.getStatus());
							child.put("id",mworkleaveEntry.getId());
							child.put("start_time",mworkleaveEntry.getStart_time().substring(0,16));
							child.put("end_time",mworkleaveEntry.getEnd_time().substring(0,16));
							child.put("shenpi_content",mworkleaveEntry.getShenpi_content());
							child.put("shenpi_name",mworkleaveEntry.getShenpi_name());

								lists.add(child);
						}
					}
					// Binds the rebuilt rows through a fresh adapter once every entry has been
					// added.
					initData();
				
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 显示或关闭等待提示框
	private void setProgressDialog(boolean isShow) {
		// Any open dialog is closed and the reference cleared first, so repeated calls never stack
		// dialogs; with true, a new dialog is created and shown.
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
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh reruns the full load, which again shows the cached reply first.
		loadData();
	}

	/**
	 * Does nothing; each load replaces the whole list in one reply.
	 */
	@Override
	public void onLoadMore() {
	}
	

	private void onLoad() {
		// Formats the current time as the last-refresh label, then tells the list that refreshing
		// has finished.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     "); 
		Date curDate = new Date(System.currentTimeMillis()); //获取当前时间 
		String refreshTime = formatter.format(curDate); 
		mXlistView.setRefreshTime(refreshTime);
		mXlistView.stopRefresh();
	}
	
	
}
