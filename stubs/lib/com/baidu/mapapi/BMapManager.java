// 代替百度地图 SDK 的 BMapManager：本替代不连服务，init 只检查 key 非空，结果在主线程回调
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public void init(String strKey, final MKGeneralListener listener) {
		final int state = strKey == null || strKey.isEmpty() ? 1 : 0;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onGetPermissionState(state));
		}
	}
}
