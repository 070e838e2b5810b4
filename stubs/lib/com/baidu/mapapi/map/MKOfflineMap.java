// 代替百度地图 SDK 的 MKOfflineMap：本替代自带一份小的城市目录（代替离线地图服务），
// start 在主线程逐步报告下载进度直到 100，remove 删除；下载记录在进程内保留
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	/** 下载进度更新，state 为城市 ID */
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	/** 有新的离线包，state 为个数（本替代不会发出） */
	public static final int TYPE_NEW_OFFLINE = 1;

	private static final ArrayList<MKOLSearchRecord> CATALOGUE = new ArrayList<MKOLSearchRecord>(Arrays.asList(
			city(1, "北京市", 9800000),
			city(2, "上海市", 8700000),
			province(3, "黑龙江省", city(301, "哈尔滨市", 6100000), city(302, "伊春市", 2300000),
					city(303, "大兴安岭地区", 1900000)),
			province(4, "吉林省", city(401, "长春市", 5200000), city(402, "延边朝鲜族自治州", 2600000)),
			province(5, "云南省", city(501, "昆明市", 5900000), city(502, "西双版纳傣族自治州", 1700000)),
			province(6, "福建省", city(601, "福州市", 5400000), city(602, "南平市", 2100000))));
	/** 已下载或下载中的地图，按开始下载的先后 */
	private static final Map<Integer, MKOLUpdateElement> LOCAL = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private static final Map<Integer, Runnable> RUNNING = new HashMap<Integer, Runnable>();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static MKOfflineMapListener sListener;
	private MKOfflineMapListener mListener;

	private static MKOLSearchRecord city(int id, String name, int size) {
		return new MKOLSearchRecord(id, name, size, null);
	}

	private static MKOLSearchRecord province(int id, String name, MKOLSearchRecord... cities) {
		int size = 0;
		for (MKOLSearchRecord c : cities) {
			size += c.size;
		}
		return new MKOLSearchRecord(id, name, size, new ArrayList<MKOLSearchRecord>(Arrays.asList(cities)));
	}

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		mListener = listener;
		sListener = listener;
		return true;
	}

	public void destroy() {
		if (sListener == mListener) {
			sListener = null;
		}
	}

	/** 按省份的城市目录 */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(CATALOGUE);
	}

	/** 名字含 name 的省和城市 */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord r : all()) {
			if (r.cityName.contains(name)) {
				found.add(r);
			}
		}
		return found;
	}

	private static ArrayList<MKOLSearchRecord> all() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord r : CATALOGUE) {
			list.add(r);
			if (r.childCities != null) {
				list.addAll(r.childCities);
			}
		}
		return list;
	}

	/** 开始或继续下载：每 200 毫秒进度加 10，每次都回调 TYPE_DOWNLOAD_UPDATE */
	public boolean start(final int cityId) {
		MKOLSearchRecord record = null;
		for (MKOLSearchRecord r : all()) {
			if (r.cityID == cityId) {
				record = r;
			}
		}
		if (record == null) {
			return false;
		}
		if (!LOCAL.containsKey(cityId)) {
			LOCAL.put(cityId, new MKOLUpdateElement(cityId, record.cityName, record.size));
		}
		pause(cityId);
		if (LOCAL.get(cityId).ratio < 100) {
			Runnable tick = new Runnable() {
				@Override
				public void run() {
					MKOLUpdateElement e = LOCAL.get(cityId);
					e.ratio = Math.min(100, e.ratio + 10);
					if (e.ratio < 100) {
						HANDLER.postDelayed(this, 200);
					} else {
						RUNNING.remove(cityId);
					}
					if (sListener != null) {
						sListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
					}
				}
			};
			RUNNING.put(cityId, tick);
			HANDLER.postDelayed(tick, 200);
		}
		return true;
	}

	public boolean pause(int cityId) {
		Runnable tick = RUNNING.remove(cityId);
		if (tick != null) {
			HANDLER.removeCallbacks(tick);
		}
		return tick != null;
	}

	public boolean remove(int cityId) {
		pause(cityId);
		return LOCAL.remove(cityId) != null;
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		return LOCAL.get(cityId);
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(LOCAL.values());
	}
}
