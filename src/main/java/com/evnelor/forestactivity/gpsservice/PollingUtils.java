/*
 * Two static helpers. One stops the background location service through the given context; the
 * other finishes every activity in Utils.activityList and then empties the list.
 */
package com.evnelor.forestactivity.gpsservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evnelor.forestactivity.util.Utils;

/**
 * 定位服务的停止与程序退出
 */
public class PollingUtils {

	/**
	 * 停止后台定位服务
	 */
	public static void stopPollingService(Context context) {
		context.stopService(new Intent(context, BDGpsService.class));
	}

	/**
	 * 关闭所有打开的Activity
	 */
	public static void exitApp() {
		for (Activity activity : Utils.activityList) {
			activity.finish();
		}
		Utils.activityList.clear();
	}
}
