/*
 * Lets the user browse the Baidu offline map catalogue and download or delete city maps through an
 * MKOfflineMap whose events come back to this activity as its MKOfflineMapListener. onCreate makes
 * sure the application's BMapManager exists and builds a MapView that is never added to the
 * layout, only to obtain a controller for initialising the offline module. initView then fills two
 * lists: an expandable province and city catalogue backed by grouplist and childJson, and a list
 * of local downloads backed by localMapList. Confirming a download or delete calls the offline
 * module and reloads localMapList through updateView, and progress callbacks in
 * onGetOfflineMapState trigger the same reload. Two tab handlers swap which of the two layouts is
 * visible.
 */
package com.evnelor.forestactivity.downofflinemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.evnelor.forestactivity.GlobalUtils;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.ui.ExpendableXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class DownOffLineActivity extends Activity implements
		MKOfflineMapListener {
	
	private TextView cidView;

	/**
	 * Offline map engine, created in onCreate and destroyed in onDestroy; every download, pause
	 * and remove request goes through it.
	 */
	private MKOfflineMap mOffline = null;

	private ExpendableXListView xListview;
	private final String GROUP_TEXT = "group_text";
	private final String CHILD_TEXT = "child_text";
	private EditText cityNameView;

	private ContactsInfoAdapter expandableListAdapter;
	/**
	 * childJson.get(i) holds the cities shown under grouplist.get(i); getalloffline fills both
	 * lists together, and they must stay index-aligned for ContactsInfoAdapter.
	 */
	private List<List<MKOLSearchRecord>> childJson = new ArrayList<List<MKOLSearchRecord>>();
	private Map<String, MKOLSearchRecord> groupmap = new HashMap<String, MKOLSearchRecord>();
	private LayoutInflater mInflater;
	private MapController mMapController = null;
	private MapView mMapView = null;
	private List<MKOLSearchRecord> grouplist = new ArrayList<MKOLSearchRecord>();
	/**
	 * Never left null once getdownoffline or updateView has run, because LocalMapAdapter.getCount
	 * reads its size directly.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private LocalMapAdapter lAdapter = null;
	private AllLocalMapAdapter allAdapter = null;
	/**
	 * Set on each catalogue child click and read only when the confirm button is pressed, so the
	 * download uses the city from the most recent click.
	 */
	private int cityid = 0;
	private Button clButton;
	private Button localButton;
	/**
	 * csb, the blue colour, marks the active tab and csl, the dark one, the inactive tab in the
	 * two tab-switch handlers.
	 */
	private ColorStateList csb;
	private ColorStateList csl;
	private ListView localMapListView;
	public ArrayList<Map<String, Object>> allCities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloadoffline_activity);
		final TextView actionBarTitle = (TextView) this
				.findViewById(R.id.action_bar_title_text);
		actionBarTitle.setText("下载离线地图");
		final TextView actionBarBackBtn = (TextView) this
				.findViewById(R.id.action_bar_back);
		actionBarBackBtn.setVisibility(View.VISIBLE);
		actionBarBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GlobalUtils app = (GlobalUtils) this.getApplication();
		System.out.println(app.m_bKeyRight + "right");
		// The shared map manager is created and initialised only once per application, and before
		// the MapView below, which relies on it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new GlobalUtils.MyGeneralListener());
		}
		// This MapView supplies a controller to the offline module and receives the pause, resume
		// and destroy calls.
		mMapView = new MapView(this);
		mMapController = mMapView.getController();
		mOffline = new MKOfflineMap();
		// Passing this registers the activity as listener, so download progress arrives in
		// onGetOfflineMapState.
		mOffline.init(mMapController, this);
		initView();
	}

	/**
	 * 初始化所有视图
	 */
	private void initView() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clButton = (Button) findViewById(R.id.allclButton);
		localButton = (Button) findViewById(R.id.downlocalButton);
		xListview = (ExpendableXListView) this
				.findViewById(R.id.allcities_xlistview);
		// Pull-to-refresh is turned off; the catalogue is loaded only once, in initView.
		xListview.setPullRefreshEnable(false);
		xListview.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group and child positions index childJson, which for a province without
				// sub-cities holds the province itself, so every child yields a city id.
				cityid = childJson.get(groupPosition).get(childPosition).cityID;
				new AlertDialog.Builder(DownOffLineActivity.this)
						.setMessage("是否确定下载？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// 第一个参数为下载对象的城市ID
										mOffline.start(cityid);
										// After starting, the downloads tab is shown and
										// updateView reloads localMapList so the new download
										// appears there.
										clickLocalMapListButton(null);
										Toast.makeText(getApplicationContext(),
												"开始下载离线地图", Toast.LENGTH_SHORT)
												.show();
										updateView();
									}
								}).setNeutralButton("取消", null).show();
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

		Resources resource = getBaseContext().getResources();
		csl = resource.getColorStateList(R.color.dark);
		csb = resource.getColorStateList(R.color.blue);
		localMapListView = (ListView) this.findViewById(R.id.downlocalmaplist);
		// Both loads need mOffline, so they must run after its init in onCreate; localMapList is
		// filled before LocalMapAdapter is attached, so the adapter's first getCount finds a list.
		getalloffline();// 所有专题城市
		getdownoffline();// 下载的离线的城市
		// 已下载中的list
		lAdapter = new DownOffLineActivity.LocalMapAdapter();
		localMapListView.setAdapter(lAdapter);
		// 所有专题城市
		LinearLayout cl = (LinearLayout) this
				.findViewById(R.id.allcitylist_layout);
		LinearLayout dl = (LinearLayout) this
				.findViewById(R.id.downlocalmap_layout);
		// The screen opens on the catalogue tab with the downloads layout hidden.
		dl.setVisibility(View.GONE);
		cl.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取所有离线
	 */
	public void getalloffline() {
		ArrayList<String> allCities = new ArrayList<String>();
		// 以省份形式收起展开排序
		ArrayList<MKOLSearchRecord> records1 = mOffline.getOfflineCityList();
		if (records1 != null) {
			for (MKOLSearchRecord r : records1) {
				grouplist.add(r);
				allCities.add(r.cityName + "(" + r.cityID + ")" + "   --" + formatDataSize(r.size));
				ArrayList<MKOLSearchRecord> records2 = r.childCities;
				ArrayList<MKOLSearchRecord> allchildCities = new ArrayList<MKOLSearchRecord>();
				if (records2 != null) {
					for (MKOLSearchRecord c : records2) {
						allchildCities.add(c);
					}
				} else {
					allchildCities.add(r);
				}
				childJson.add(allchildCities);
			}
		}
		// The adapter is created once, but each call appends to grouplist and childJson without
		// clearing them, so a second call would list every group twice.
		if (expandableListAdapter == null) {
			expandableListAdapter = new ContactsInfoAdapter();
			xListview.setAdapter(expandableListAdapter);
		} else {
			expandableListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 已下载的离线地图信息列表
	 */
	public void getdownoffline() {
		// A null result is replaced by an empty list so LocalMapAdapter shows no rows instead of
		// failing.
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
	}

	// 切换至城市列表
	public void clickCityListButton(View view) {
		LinearLayout cl = (LinearLayout) this
				.findViewById(R.id.allcitylist_layout);
		LinearLayout dl = (LinearLayout) this
				.findViewById(R.id.downlocalmap_layout);
		dl.setVisibility(View.GONE);
		cl.setVisibility(View.VISIBLE);
		// The selected tab gets the blue colour and the other the dark one;
		// clickLocalMapListButton does the reverse.
		clButton.setTextColor(csb);
		localButton.setTextColor(csl);
	}

	// 切换至离线地图管理列表
	public void clickLocalMapListButton(View view) {
		// The view argument is not read, which is why the download handlers can call this with
		// null.
		LinearLayout cl = (LinearLayout) this
				.findViewById(R.id.allcitylist_layout);
		LinearLayout dl = (LinearLayout) this
				.findViewById(R.id.downlocalmap_layout);
		dl.setVisibility(View.VISIBLE);
		cl.setVisibility(View.GONE);
		clButton.setTextColor(csl);
		localButton.setTextColor(csb);
	}

	// 搜索离线地图
	public void search(View view) {
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityNameView
				.getText().toString());
		// The id field is filled only when the search matches exactly one city; zero or several
		// matches leave it unchanged.
		if (records != null && records.size() == 1) {
			cidView.setText(String.valueOf(records.get(0).cityID));
		}
	}

	// 开始下载
	public void start(View view) {
		// Integer.parseInt throws NumberFormatException if the id field is empty or not a whole
		// number; stop and remove parse it the same way.
		int cityid = Integer.parseInt(cidView.getText().toString());
		mOffline.start(cityid);
		clickLocalMapListButton(null);
		Toast.makeText(this, "开始下载离线地图. cityid: " + cityid, Toast.LENGTH_SHORT)
				.show();
	}

	// 暂停下载
	public void stop(View view) {
		int cityid = Integer.parseInt(cidView.getText().toString());
		mOffline.pause(cityid);
		Toast.makeText(this, "暂停下载离线地图. cityid: " + cityid, Toast.LENGTH_SHORT)
				.show();
	}

	// 删除离线地图
	public void remove(View view) {
		int cityid = Integer.parseInt(cidView.getText().toString());
		mOffline.remove(cityid);
		Toast.makeText(this, "删除离线地图. cityid: " + cityid, Toast.LENGTH_SHORT)
				.show();
	}

	// 导入离线地图
	public void importFromSDCard(View view) {

	}

	// 更新状态显示
	public void updateView() {
		// Fetches a fresh list from the offline module and replaces the field; LocalMapAdapter
		// reads the field on every call, so the notify makes it show the new entries and progress.
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		// Keeps the off-screen MapView in step with the activity lifecycle, as onResume does
		// below.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 将数据大小格式化为K或M的字符串
	 */
	public String formatDataSize(int size) {
		String ret;
		// Below 1 MiB the size is shown as whole kilobytes, truncated: 524288 gives 512K and
		// 1048575 gives 1023K. From 1 MiB up it is megabytes with one decimal: 1572864 gives 1.5M,
		// with the decimal separator of the default locale.
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// 退出时，销毁离线地图模块
		mOffline.destroy();
		// The map view is destroyed after the offline module that was initialised with its
		// controller.
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * Rows come from the allCities field, each a map with name, size and cityid entries; every row
	 * shows only the download button.
	 */
	public class AllLocalMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allCities.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allCities.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh row is inflated for every position, so the click listener is bound anew each
			// time.
			view = View.inflate(DownOffLineActivity.this,
					R.layout.lixianguiji_item, null);
			initViewItem(view, allCities.get(position));
			return view;
		}

		void initViewItem(View view, final Map<String, Object> map) {
			TextView nametv = (TextView) view.findViewById(R.id.lixian_citys);
			TextView sizetv = (TextView) view
					.findViewById(R.id.lixian_citys_size);
			TextView downbtn = (TextView) view
					.findViewById(R.id.lixian_download);
			// 删除离线地图按钮
			TextView removebtn = (TextView) view
					.findViewById(R.id.lixian_delete);
			removebtn.setVisibility(View.GONE);
			downbtn.setVisibility(View.VISIBLE);

			nametv.setText(map.get("name").toString());
			sizetv.setText(map.get("size").toString());
			// cityid is parsed with Integer.parseInt only when the user confirms, so the map's
			// cityid value must be the decimal text of an integer.
			downbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(DownOffLineActivity.this)
							.setMessage("是否确定下载？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 第一个参数为下载对象的城市ID
											mOffline.start(Integer
													.parseInt(map.get("cityid")
															.toString()));
											clickLocalMapListButton(null);
											Toast.makeText(
													getApplicationContext(),
													"开始下载离线地图",
													Toast.LENGTH_SHORT).show();
											updateView();
										}
									}).setNeutralButton("取消", null).show();
				}
			});
		}
	}

	/**
	 * Lists the entries of localMapList, the downloaded or downloading maps, each row with a
	 * delete button and no download button.
	 */
	public class LocalMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return localMapList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final MKOLUpdateElement e = (MKOLUpdateElement) getItem(position);
			view = View.inflate(DownOffLineActivity.this,
					R.layout.lixianguiji_item, null);
			initViewItem(view, e);
			return view;
		}

		void initViewItem(View view, final MKOLUpdateElement e) {
			TextView nametv = (TextView) view.findViewById(R.id.lixian_citys);
			// 更新进度
			TextView sizetv = (TextView) view
					.findViewById(R.id.lixian_citys_size);
			// 删除离线地图按钮
			TextView removebtn = (TextView) view
					.findViewById(R.id.lixian_delete);
			TextView downbtn = (TextView) view
					.findViewById(R.id.lixian_download);
			removebtn.setVisibility(View.VISIBLE);
			downbtn.setVisibility(View.GONE);

			nametv.setText(e.cityName);
			// 更新进度
			if (e.ratio != 100) {
				// Any ratio other than 100 is shown as progress, e.g. 42 gives 42%; at 100 the
				// finished size is shown instead, e.g. 2097152 bytes gives (2.0M).
				sizetv.setText(e.ratio + "%");
			} else {
				sizetv.setText("(" + formatDataSize(e.size) + ")");
			}
			removebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(DownOffLineActivity.this)
							.setMessage("是否确定删除？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Removes by the row's city id, then reloads
											// localMapList so the deleted row disappears.
											mOffline.remove(e.cityID);
											updateView();
										}
									}).setNeutralButton("取消", null).show();
				}
			});
		}
	}

	/**
	 * Expandable view of the catalogue: groups are grouplist entries and the children of group i
	 * are childJson.get(i).
	 */
	class ContactsInfoAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns only the city name, not the record, so code needing the id reads childJson
			// directly, as the child-click handler does.
			return childJson.get(groupPosition).get(childPosition).cityName;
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
			View view = mInflater.inflate(R.layout.offline_childitem,
					null);
			TextView mTitle = (TextView) view.findViewById(R.id.child_text);
			TextView mtype = (TextView) view.findViewById(R.id.child_text2);
			String title = childJson.get(groupPosition).get(childPosition).cityName;
			String size = formatDataSize(childJson.get(groupPosition).get(
					childPosition).size);
			mTitle.setText(title);
			mtype.setText(size);
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return grouplist.get(groupPosition).cityName;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return grouplist.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.offline_listview,
					null);
			TextView title = (TextView) view.findViewById(R.id.content_001);
			title.setText(grouplist.get(groupPosition).cityName + "("
					+ formatDataSize(grouplist.get(groupPosition).size) + ")");
			ImageView image = (ImageView) view.findViewById(R.id.tubiao);
			// The arrow icon follows the expanded state on each redraw, since the row is rebuilt
			// on every call.
			if (isExpanded)
				image.setBackgroundResource(R.drawable.group_arrow_open);
			else
				image.setBackgroundResource(R.drawable.group_arrow_close);
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are list positions, which would shift if the lists changed, so they are declared
			// unstable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable or the list would not deliver onChildClick.
			return true;
		}
	}

	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			// For progress updates, state is passed to getUpdateInfo as the city to look up; a
			// null entry means no refresh.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				updateView();
			}
		}
			break;
		// New offline packages are only logged; any other event type is ignored.
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		}

	}
}
