/*
 * Runs a background service that asks the Baidu location client for fixes. When a fix comes from
 * GPS, it posts the coordinates with the stored login token to the work-sign URL. onCreate
 * configures, registers and starts the client, and each later onStartCommand asks the started
 * client for another fix. MyLocationListener stores each fix in fields that postGps then reads on
 * a separate thread. A reply of type 1 is broadcast to listeners. Type -1 clears the login
 * preferences, stops the service and opens the login screen, and a failed post saves the fix into
 * the provider's coordinate table.
 */
package com.evnelor.forestactivity.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.provider.PatrolProviderMetaData;
import com.evnelor.forestactivity.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DingWeiService extends Service {
	/**
	 * Created in onCreate and used by onStartCommand and stopLocation, so those calls rely on
	 * onCreate having run first.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener;
	private BDLocation myBDLocation;
	public GeofenceClient mGeofenceClient;
	/**
	 * Set in onCreate and handed out by getInstance, so it is null until the service has been
	 * created.
	 */
	public static DingWeiService instance;
	private static boolean flag = false;
	/**
	 * The type, longitude, latitude and locType statics hold the last fix and are read later by
	 * postGps and its callbacks. The type field is "1" for GPS and "3" for a network fix.
	 */
	private static String type;
	private static String longitude;
	private static String latitude;
	private static String locType;
	/**
	 * The SDK's time string for the fix, which is sent as dwtime and saved on failure.
	 */
	private String gettime;
	private final String CONTENT = "ZUOBIAO";
	private static String date;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");;
	private static String savelogstr;
	private int uptime = 0;
	private SharedPreferences mSharedPreferences;
	/**
	 * Loaded once in InitLocation; if it stays empty, postGps only writes a log line.
	 */
	String login_token = "";
	RequestParams params;
	private String shangcitime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Publishes this instance through getInstance.
		this.instance = this;

		// 实例化LocationClient类
		mLocationClient = new LocationClient(this.getApplicationContext());
		// 设置定位的相关配置
		InitLocation();
		// 注册监听函数
		myListener = new MyLocationListener();

		// The listener is registered before start() so that the first fix reaches it.
		mLocationClient.registerLocationListener(myListener);

		mGeofenceClient = new GeofenceClient(getApplicationContext());

		mLocationClient.start();

	}

	private void InitLocation() {
		// MODE_MULTI_PROCESS rereads the file, so a token written by another process is still
		// seen.
		mSharedPreferences = getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
		if (!TextUtils.isEmpty(mSharedPreferences.getString("LOGIN_TOKEN", ""))) {
			login_token = mSharedPreferences.getString("LOGIN_TOKEN", "");
		}
		LocationClientOption ClientOption = new LocationClientOption();
		// Device_Sensors mode locates with the device's own sensors, and the coordinates come back
		// in the bd09ll system.
		ClientOption.setLocationMode(LocationMode.Device_Sensors);// 设置定位模式
		ClientOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// No repeat interval is set here, so later fixes are asked for by requestLocation in
		// onStartCommand.
		ClientOption.setScanSpan(0);// 设置发起定位请求的间隔时间
		ClientOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		ClientOption.setOpenGps(true);// 打开gps
		mLocationClient.setLocOption(ClientOption);
	}

	/**
	 * The SDK calls this listener with each fix. Only GPS fixes lead to an upload.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// With no location at all, it broadcasts a failure and logs it without touching the
			// stored fields.
			if (location == null) {
				sendToActivity("gps开启失败");
				appendToFile("mnt/sdcard/testlocation.txt", "未获取到location\r\n");
			} else {
				latitude = null;
				longitude = null;
				// The fields are overwritten before the type check, so a network fix also changes
				// the coordinates a later GPS upload or failure record would use.
				latitude = String.valueOf(location.getLatitude());// 获取纬度信息
				longitude = String.valueOf(location.getLongitude());// 获取经度信息
				gettime = location.getTime();
				locType = String.valueOf(location.getLocType());
				appendToFile("mnt/sdcard/testlocation.txt", "获取位置成功：type:" + locType + "gettime:"
						+ gettime + "latitude：" + latitude + "longitude:" + longitude + "\r\n");
				// 61 ： GPS定位结果，GPS定位成功
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sendToActivity("gps开启");
					type = "1";
					// Each GPS fix starts a new thread on the shared runnable, so postGps reads
					// the statics that were just set.
					Thread post = new Thread(runnable);
					post.start();

				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					// 161： 网络定位结果，网络定位成功
					type = "3";
				} else {
					sendToActivity("gps开启失败");
				}

				System.out.println("type" + locType + gettime);

			}

		}
	}

	/**
	 * One Runnable is shared by every upload thread.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			postGps();

		}
	};

	/**
	 * Builds the POST body from the token and the stored fix, using the current time as uptime.
	 */
	private void postGps() {
		date = sdf.format(new Date());
		if (login_token == "") {
			appendToFile("mnt/sdcard/testlocation.txt", "login_token为空\r\n");
		} else {
			params = new RequestParams();
			params.addBodyParameter("login_token", login_token);
			params.addBodyParameter("lat", latitude);
			params.addBodyParameter("lng", longitude);
			params.addBodyParameter("dwtime", gettime);
			params.addBodyParameter("uptime", date);
			params.addBodyParameter("type", type);
			HttpUtils http = new HttpUtils();
			// The send is asynchronous, so the callbacks may run after a newer fix has replaced
			// the statics they read.
			http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_SIGN_URL, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							savelogstr = "开始发送：" + locType + "uptime:" + uptime + "login_token:" + login_token
									+ "\r\n" + latitude + "||" + longitude;
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("forest", " upload responseInfo.result = " + responseInfo.result);
							savelogstr = " 返回结果： " + date + responseInfo.result + "\r\n";
							appendToFile("mnt/sdcard/testlocation.txt", "在线发送成功" + "\r\n");

							// 坐标响应码 ObjectItem{"type":"-1","message":""}

							if (!TextUtils.isEmpty(responseInfo.result)
									&& ActionItems.getdatatoArray1(responseInfo.result).containsKey("type")) {
								int type = Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result)
										.get("type"));
								String message = ActionItems.getdatatoArray1(responseInfo.result)
										.get("message");
								switch (type) {
								case 1:
									sendToActivity(responseInfo.result);
									break;
								case -1:
									// The service stops itself before logging out, so no further
									// fixes are uploaded with the rejected token.
									stopSelf();
									Intent login_now = new Intent(getApplicationContext(), LoginActivity.class);
									// The flag is needed because the activity is started from a
									// Service context.
									login_now.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									SharedPreferences mSharedPreferences = getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
									// Blanking these keys makes InitLocation and MyService treat
									// the user as logged out on their next run.
									SharedPreferences.Editor editor = mSharedPreferences.edit();
									editor.putString("LOGIN_ID", "");
									editor.putString("LOGIN_TOKEN", "");
									editor.putString("UPTIME", "");
									editor.putString("ROLE", "");
									editor.putString("PHOTO", "");
									editor.commit();
									startActivity(login_now);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("aaaa", " uploadfaild responseInfo.result = " + msg);

							appendToFile("mnt/sdcard/testlocation.txt", "网络连接失败：存储到本地 " + "\r\n");
							ContentResolver cr = getContentResolver();
							ContentValues values = new ContentValues();
							values.put(PatrolProviderMetaData.ZuoBiaoTableMetaData.LAT, latitude);
							values.put(PatrolProviderMetaData.ZuoBiaoTableMetaData.LNG, longitude);
							values.put(PatrolProviderMetaData.ZuoBiaoTableMetaData.DWTIME, gettime);
							values.put(PatrolProviderMetaData.ZuoBiaoTableMetaData.TYPE, type);
							cr.insert(PatrolProviderMetaData.ZuoBiaoTableMetaData.CONTENT_URI, values);

						}
					});
			System.out.println("post" + latitude + longitude + date);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Logs the time, the client and whether it is started before any request is made.
		appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date())+mLocationClient + mLocationClient.isStarted() + "\r\n");
		// A new fix is requested only once the client has started; otherwise this start command
		// asks for nothing.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Opens the file in append mode for each call and writes one string. IO errors are printed and
	 * swallowed, and the writer is closed in finally.
	 */
	public static void appendToFile(String filePath, String data) {
		FileWriter filerWriter = null;
		try {
			filerWriter = new FileWriter(filePath, true);

			filerWriter.write(data);
		} catch (IOException f) {
			f.printStackTrace();
		} finally {
			if (filerWriter != null)
				try {
					filerWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	@SuppressLint("NewApi")
	public void sendToActivity(String str) {
		try {
			Intent intent = new Intent(Utils.BROADCAST_COUNTER_ACTION2);
			intent.putExtra("WANCHENGLV", str);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DingWeiService getInstance() {
		return instance;
	}

	public BDLocation getLocation() {
		return myBDLocation;

	}

	/**
	 * Stops the client and clears flag; after this, onStartCommand no longer requests fixes
	 * because isStarted is false.
	 */
	public void stopLocation() {
		mLocationClient.stop();
		flag = false;
	}

}
