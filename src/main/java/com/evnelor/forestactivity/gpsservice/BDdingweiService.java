/*
 * Runs a started location service like BDGpsService, but sets the Baidu client to Device_Sensors
 * mode with no address lookup and asks for a fix right after starting it. onCreate builds the
 * client and registers a BDGpsServiceListener with the application's token, using an interval
 * taken from the application. onStartCommand starts the client if it is stopped, or builds it
 * again if it is null. onDestroy stops it and unregisters the listener.
 */
package com.evnelor.forestactivity.gpsservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.evnelor.forestactivity.GlobalUtils;
import com.evnelor.forestactivity.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDdingweiService extends Service {
	private BDLocationListener locationListener;
	private LocationClientOption lco;
	private SharedPreferences mSharedPreferences;
	private LocationClient locationClient;
	/**
	 * The default of 1 is always replaced in onCreate by the parsed application uptime.
	 */
	private static int minTime = 1;
	private GlobalUtils gutils;
	private @SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String login_token = "";

	public void onCreate() {
		super.onCreate();
		// 获得application传来的时间间隔
		gutils = (GlobalUtils) getApplication();
		minTime = Integer.parseInt(gutils.getUptime());
		login_token = gutils.getLogin_token();
		locationClient = new LocationClient(getApplicationContext());
		lco = new LocationClientOption();
		lco.setLocationMode(LocationMode.Device_Sensors);	//仅使用设备
		lco.setCoorType("bd09ll");				//返回的定位结果是百度经纬度
		// Converts minutes to milliseconds. For example, an uptime of "2" gives 120000 ms.
		lco.setScanSpan((minTime*60*1000));
		lco.setIsNeedAddress(false);
		lco.setOpenGps(true);
		locationClient.setLocOption(lco);
		locationListener = new BDGpsServiceListener(getApplicationContext(),login_token);
		locationClient.registerLocationListener(locationListener);
		
		System.out.println(minTime+ "ggggggggggggggggggggggggggggggggggggg");
		FileUtils.appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date()) + "********BDGpsService onCreate*******" + "\r\n");
	}

	// 必须重载的方法
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 启动定位，客户端不存在时重新创建
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("BDGpsService", "********BDGpsService onStartCommand*******");
		// A client that is already running is left alone, so repeated start commands do not
		// request extra fixes.
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
			// Asks for a fix right away instead of waiting for the first scan interval.
			locationClient.requestLocation();
		}else if(locationClient == null){
			FileUtils.appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date()) + "********BDGpsService onStartCommand*******" + "\r\n");
			locationClient = new LocationClient(getApplicationContext());
			lco = new LocationClientOption();
			lco.setLocationMode(LocationMode.Device_Sensors);	//仅使用设备
			lco.setCoorType("bd09ll");				//返回的定位结果是百度经纬度
			lco.setScanSpan((minTime*60*1000));
			lco.setIsNeedAddress(false);
			lco.setOpenGps(true);
			locationClient.setLocOption(lco);		
			locationListener = new BDGpsServiceListener(getApplicationContext(),login_token);
			locationClient.registerLocationListener(locationListener);
			locationClient.start();
			locationClient.requestLocation();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops only a running client, then unregisters whichever listener was registered last.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		locationClient.unRegisterLocationListener(locationListener);		
	}

}
