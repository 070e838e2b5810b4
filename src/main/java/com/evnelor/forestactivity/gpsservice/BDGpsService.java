/*
 * Runs a started, unbound Android service that tracks location through a Baidu LocationClient and
 * passes each fix to a BDGpsServiceListener, which broadcasts and uploads it. onCreate reads the
 * interval and login token from the application, sets high-accuracy mode with bd09ll coordinates
 * and address lookup, and registers the listener. onStartCommand starts the client, and onDestroy
 * stops it and unregisters the listener. Each of these steps appends a timestamped line to a log
 * file.
 */
package com.evnelor.forestactivity.gpsservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.evnelor.forestactivity.GlobalUtils;
import com.evnelor.forestactivity.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public  class BDGpsService extends Service {
	private BDLocationListener locationListener;
	private LocationClientOption lco;
	private SharedPreferences mSharedPreferences;
	private LocationClient locationClient;
	/**
	 * Interval in minutes. It is static, so every instance shares it, and onCreate overwrites it
	 * with the application's value before it is used.
	 */
	private static int minTime = 0;
	private GlobalUtils gutils;
	private @SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String login_token = "";
	
	public void onCreate() {
		super.onCreate();
		// 获得application传来的时间间隔
		gutils = (GlobalUtils) getApplication();
		// getUptime must return an integer string, or Integer.parseInt throws a
		// NumberFormatException and the service fails during creation.
		minTime = Integer.parseInt(gutils.getUptime());
		login_token = gutils.getLogin_token();
		System.out.println(minTime+ "ggggggggggggggggggggggggggggggggggggg");
		FileUtils.appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date()) + "********BDGpsService onCreate*******" + "\r\n");
		
		lco = new LocationClientOption();
		lco.setLocationMode(LocationMode.Hight_Accuracy);	//设置定位模式
		// Converts minutes to milliseconds for the scan span. For example, an uptime of "5" gives
		// 5*60*1000 = 300000 ms between fixes.
		lco.setScanSpan((minTime*60*1000));
		lco.setCoorType("bd09ll");				//返回的定位结果是百度经纬度
		lco.setOpenGps(true);
		lco.setIsNeedAddress(true);
		// The token is captured once here, so the listener keeps using this value even if the
		// application's token changes later.
		locationListener = new BDGpsServiceListener(getApplicationContext(), login_token);
		locationClient = new LocationClient(getApplicationContext());
		locationClient.setLocOption(lco);
		locationClient.registerLocationListener(locationListener);

	}

	// 必须重载的方法
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 启动定位
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileUtils.appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date()) + "********BDGpsService onStartCommand*******" + "\r\n");
		// Fixes begin only with the first start command, not at creation. The isStarted check
		// keeps repeated startService calls from starting the client again.
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileUtils.appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date()) + "********BDGpsService onDestroy*******" + "\r\n");
		// Stops the client only if it is running. The listener is unregistered either way.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		locationClient.unRegisterLocationListener(locationListener);
	}
}
