/*
 * Receives Baidu location fixes, stores the latitude, longitude, fix time and a type code in
 * static fields, and broadcasts a status string on action "NEWLOCATIONSENT". Only GPS fixes start
 * a background thread that POSTs the stored values to the coordinate upload URL. If the reply
 * parses with type 1, the raw reply is broadcast. If the request fails, the stored values are
 * inserted into the local coordinate content provider instead. Both services create instances of
 * this listener, and the static fields are shared by all instances, so an upload sends whatever
 * fix was written last.
 */
package com.evnelor.forestactivity.gpsservice;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.provider.PatrolProviderMetaData.ZuoBiaoTableMetaData;
import com.evnelor.forestactivity.util.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BDGpsServiceListener implements BDLocationListener {

	private Context context;
	private SharedPreferences mSharedPreferences;
	/**
	 * These static fields are written on the location callback and read later by the upload thread
	 * and HTTP callbacks, so a newer fix can replace them before the upload reads them.
	 */
	private static String latitude;
	private static String longitude;
	private static String gettime;
	private static String type;
	private String login_token;
	private static String date;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Moves postGps off the location callback. onReceiveLocation creates a new Thread running this
	 * for each GPS fix.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			postGps();
		}
	};

	/**
	 * Leaves context and login_token null. sendToActivity needs context, so only the two-argument
	 * constructor gives a working listener.
	 */
	public BDGpsServiceListener() {
	}

	public BDGpsServiceListener(Context context,String login_token) {
		super();
		this.context = context;
		this.login_token = login_token;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("static-access")
	private void sendToActivity(String str) {
		// Receivers match on the action and read the status text or server reply from the
		// "WANCHENGLV" extra.
		Intent intent = new Intent();
		intent.putExtra("WANCHENGLV", str);
		intent.setAction("NEWLOCATIONSENT");
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		Log.i("Listener", "********BDGpsServiceListener onReceiveLocation*******");
		FileUtils.appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date()) + "********BDGpsServiceListener onReceiveLocation*******");
		
		// A null fix is reported as a failure, and the stored coordinates from the previous fix
		// stay unchanged.
		if (location == null)
		{
			FileUtils.appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date()) + "未获取到位置信息*******");
			sendToActivity("gps开启失败");
		}
		else {
			longitude = String.valueOf(location.getLongitude());
			latitude = String.valueOf(location.getLatitude());
			gettime =  location.getTime();
			StringBuffer sb = new StringBuffer();
			sb.append("经度=").append(location.getLongitude());
            sb.append("\n纬度=").append(location.getLatitude());
            sb.append("\n时间=").append(location.getTime());
            sb.append("\nERR Code=").append(location.getLocType());
            if (location.hasRadius()) {  
                sb.append("\n定位精度="+location.getRadius());  
            }
            // Only a GPS fix sets type "1" and triggers an upload. Network fixes and code 68 set
            // type "3" and broadcast failure without uploading. Any other code broadcasts failure
            // and leaves type unchanged.
            if(location.getLocType() == BDLocation.TypeGpsLocation){
	            sendToActivity("gps开启成功");
	            type = "1";
	            Thread thread = new Thread(runnable);
	            thread.start();
            }else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            	sendToActivity("gps开启失败"); 
            	type = "3";
            } else if (location.getLocType() == 68) {  
            	type = "3";
            	sendToActivity("gps开启失败");
            } else {
            	sendToActivity("gps开启失败");
            }
            FileUtils.appendToFile("mnt/sdcard/testlocation.txt", sdf.format(new Date()) + sb.toString() + "\r\n");
            System.out.println(sb.toString());
            try {
				// 将位置信息存到map中
				Map<String, String> map = new HashMap<String, String>();
				map.put("longi", String.valueOf(location.getLongitude()));
				map.put("lati", String.valueOf(location.getLatitude()));
				map.put("time", location.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	private void postGps() {
		// The upload time is kept in a static field so the async success callback can include it
		// in its result string.
		date = sdf.format(new Date());
		// With an empty token nothing is sent, and nothing is stored locally either.
		if (!"".equals(login_token)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("login_token", login_token);
			params.addBodyParameter("lat", latitude);
			params.addBodyParameter("lng", longitude);
			params.addBodyParameter("dwtime", gettime);
			params.addBodyParameter("uptime", date);
			params.addBodyParameter("type", type);

			HttpUtils http = new HttpUtils();
			// The request runs asynchronously. Its callbacks read the static fields when they
			// fire, not when the request was built.
			http.send(HttpRequest.HttpMethod.POST,
					UrlEntry.COM_UPLOAD_ZUOBIAO, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("forest", " upload responseInfo.result = "
									+ responseInfo.result);
							String result = " 返回结果： " + date
									+ responseInfo.result + "\r\n";
							FileUtils.appendToFile(
									"mnt/sdcard/testlocation.txt",
									"在线发送成功"+ "\r\n");
							// The reply is parsed again for each lookup. It must contain "type" as
							// an integer string, or parseInt throws. Only type 1 forwards the raw
							// reply to receivers.
							if (!"".equals(responseInfo.result) && ActionItems
									.getdatatoArray1(responseInfo.result).containsKey("type")) {
								// This local type hides the static type field inside this block.
								int type = Integer
										.parseInt(ActionItems
												.getdatatoArray1(
														responseInfo.result)
												.get("type"));
								String message = ActionItems
										.getdatatoArray1(responseInfo.result)
										.get("message");
								switch (type) {
								case 1:
									sendToActivity(responseInfo.result);
									break;

								default:
									break;
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("aaaa", " uploadfaild responseInfo.result = "
									+ msg);
							FileUtils.appendToFile(
									"mnt/sdcard/testlocation.txt",
									"网络连接失败：存储到本地"+ "\r\n");
							// On failure, stores lat, lng, fix time and type, but not the upload
							// time, so the row can be sent again later.
							ContentResolver cr = context
									.getContentResolver();
							ContentValues values = new ContentValues();
							values.put(ZuoBiaoTableMetaData.LAT,
									latitude);
							values.put(ZuoBiaoTableMetaData.LNG,
									longitude);
							values.put(ZuoBiaoTableMetaData.DWTIME,
									gettime);
							values.put(ZuoBiaoTableMetaData.TYPE,
									type);
							cr.insert(
									ZuoBiaoTableMetaData.CONTENT_URI,
									values);
						}
					});
			System.out.println("post"+latitude+longitude+date);
		}
	}

}
