// 代替百度地图 SDK 的 MapController：调用方只取得它交给 MKOfflineMap.init
package com.baidu.mapapi.map;

public class MapController {
	MapController() {
	}
}
