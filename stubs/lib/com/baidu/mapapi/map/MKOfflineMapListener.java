// 代替百度地图 SDK 的 MKOfflineMapListener：离线地图状态回调（主线程）
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	/** type 为 MKOfflineMap.TYPE_DOWNLOAD_UPDATE 时 state 是城市 ID */
	void onGetOfflineMapState(int type, int state);
}
