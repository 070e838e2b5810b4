/*
 * Uploads the latest coordinates on a repeating timer. onStart copies the coordinates from the
 * intent extras into static fields and calls runTimer. runTimer schedules a task only when no
 * timer is active and an upload interval in minutes is set in Utils. Each tick starts a thread
 * that runs loadData, which falls back to saved coordinates when none are valid and posts them
 * with the login token. Replies are handled like DingWeiService's: type 1 is broadcast, type -1
 * stops the timer, clears the login and opens the login screen, and a failure stores the point in
 * the provider.
 */
package com.evnelor.forestactivity.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {

	private static final String TAG = "MyService";
	private Timer mTimer = null;
	public SharedPreferences mSharedPreferences;
	/**
	 * Static, so it is shared across service instances. It is true while no timer is scheduled,
	 * and runTimer checks it to avoid scheduling twice.
	 */
	public static boolean isStop = true;
	public TimerTask mTimerTask = null;
	/**
	 * The lng, lat, uptime and dwtime statics are overwritten by each onStart, and each tick sends
	 * whatever values they hold at that moment.
	 */
	public static String lng = "";
	public static String lat = "";
	public static String uptime;
	public static String dwtime;
	public Handler handle;
	public static String dingshitime = "";
	public static String type = "";
	/**
	 * The first upload runs 5000 ms after scheduling.
	 */
	public int delay = 5000;
	/**
	 * One minute in milliseconds, multiplied by the uptime value; for example, uptime "5" gives 5
	 * × 60000 = 300000 ms between runs.
	 */
	public  int period = 1000 * 60;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		mSharedPreferences = getSharedPreferences("LOGIN_SP", MODE_PRIVATE);
		if (!TextUtils.isEmpty(mSharedPreferences.getString("LOGIN_TOKEN",
				""))) {
			// For a logged-in user, the stored interval is copied into Utils. If it is empty, the
			// timer state is reset so that runTimer will not schedule.
			Utils.setUptime(mSharedPreferences.getString("UPTIME", ""));
			if (Utils.getUptime() == null || Utils.getUptime().equals("")) {

				stopTimer();
			}
		}

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Cancels the timer so its thread does not keep uploading after the service is gone.
		stopTimer();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.i(TAG, "onStart");
		Bundle bundle = null;
		// A null intent schedules nothing.
		if (intent != null) {
			bundle = intent.getExtras();
			// getDouble returns 0.0 for a missing key, which becomes "0.0", a value loadData
			// treats as no fix.
			lng = String.valueOf(bundle.getDouble("longY"));
			lat = String.valueOf(bundle.getDouble("lat"));
			dwtime = bundle.getString("dwtime");
			type = bundle.getString("type");
			runTimer();
		}

	}

	public void runTimer() {
		// It schedules only when no timer is running and an interval is set, so repeated starts
		// only update the coordinates.
		if (isStop && !TextUtils.isEmpty(Utils.getUptime())) {
			startTimer();
		}
	}

	public void startTimer() {
		// isStop is cleared before scheduling so that concurrent runTimer calls skip this branch.
		isStop = false;

		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			// The task runs on the Timer's thread and hands loadData to a new thread each tick.
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					Log.i(TAG, "fsdfsfsfsfs");
					Thread thread = new Thread() {
						@Override
						public void run() {
							loadData();
						}
					};
					thread.start();
					Log.i("TAG1", "sleep(1000)...");
				}
			};
		}
		System.out.println("Utils.getUptime()" + Utils.getUptime());
		if (mTimer != null && mTimerTask != null) {
			// A fixed-delay schedule. parseInt throws if uptime is not numeric, and a TimerTask
			// can be scheduled only once, which is why stopTimer discards it.
			mTimer.schedule(mTimerTask, delay, Integer.parseInt(Utils.getUptime()) * period);
		}

	}

	/**
	 * Cancels and nulls both objects, because a cancelled Timer or TimerTask cannot be scheduled
	 * again, and then marks the service as stopped.
	 */
	public void stopTimer() {

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		isStop = true;
	}

	private void loadData() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm");
		uptime = sDateFormat.format(new java.util.Date());
		RequestParams params = new RequestParams();
		// "4.9E-324" is how String.valueOf prints Double.MIN_VALUE. Either value makes the code
		// fall back to the point saved under "ZUOBIAO".
		if (lat.equals("0.0") || lat.equals("4.9E-324")) {

			SharedPreferences mSharedPreferencess = getSharedPreferences(
					"ZUOBIAO", MODE_PRIVATE);
			// The fallback applies only when a saved lat exists. It overwrites the statics, so
			// later ticks send it until the next onStart.
			if (!TextUtils.isEmpty(mSharedPreferencess.getString("lat", ""))) {
				lat = mSharedPreferencess.getString("lat", "");
				lng = mSharedPreferencess.getString("lng", "");
				type = mSharedPreferencess.getString("type", "");
				dwtime = mSharedPreferencess.getString("dwtime", "");

			}

		}
		// The token comes from Utils rather than from preferences.
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("lat", lat);
		params.addBodyParameter("lng", lng);
		params.addBodyParameter("dwtime", dwtime);
		params.addBodyParameter("uptime", uptime + "");
		params.addBodyParameter("type", type);
		System.out.println("lat" + lat + "lng" + lng);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.WORK_SIGN_URL, params,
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
						Log.i("service", "upzuobiao responseInfo.result = "
								+ responseInfo.result);
						// 坐标响应码 ObjectItem{"type":"-1","message":""}
						if (!ActionItems.getdatatoArray1(responseInfo.result).containsKey("type"))
							return;
						int type = Integer.parseInt(ActionItems
								.getdatatoArray1(responseInfo.result)
								.get("type"));
						String message = ActionItems.getdatatoArray1(
								responseInfo.result).get("message");
						Intent login_now;
						switch (type) {
						case 1:
							sendToActivity(responseInfo.result);

							break;
						case -1:

							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
									.show();
							// The timer is cancelled before the login data is cleared, so no
							// further ticks post the rejected token.
							stopTimer();
							login_now = new Intent(getApplicationContext(),
									LoginActivity.class);
							login_now.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							SharedPreferences mSharedPreferences = getSharedPreferences(
									"LOGIN_SP", MODE_PRIVATE);
							SharedPreferences.Editor editor = mSharedPreferences
									.edit();
							editor.putString("LOGIN_ID", "");
							editor.putString("LOGIN_TOKEN", "");
							editor.putString("UPTIME", "");
							editor.putString("ROLE", "");
							editor.putString("PHOTO", "");
							editor.commit();

							startActivity(login_now);

							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaaa", " sign responseInfo.result = " + msg);
						// Saves the values as they stand when the failure arrives into the
						// provider's coordinate table.
						ContentResolver cr = getContentResolver();
						ContentValues values = new ContentValues();
						values.put(PatrolProviderMetaData.ZuoBiaoTableMetaData.LAT,
								lat);
						values.put(PatrolProviderMetaData.ZuoBiaoTableMetaData.LNG,
								lng);
						values.put(
								PatrolProviderMetaData.ZuoBiaoTableMetaData.DWTIME,
								dwtime);
						values.put(PatrolProviderMetaData.ZuoBiaoTableMetaData.TYPE,
								type);
						cr.insert(
								PatrolProviderMetaData.ZuoBiaoTableMetaData.CONTENT_URI,
								values);
					}
				});
	}

	/**
	 * A static receiver whose onReceive does nothing with any broadcast.
	 */
	public static BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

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
}
