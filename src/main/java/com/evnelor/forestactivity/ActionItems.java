/*
 * Base activity with helpers shared by the app's screens: on create it keeps the screen on and
 * shows a toast when no network is connected. Static helpers check connectivity, read and append
 * files, turn server replies carrying "success" and "message" into a type/message map, and start
 * or stop BDGpsService after checking the list of running services. The static timer and lixian
 * fields each hold one timer object, and each run method stops the previous one before creating
 * its replacement. relogin blanks the stored login fields and opens LoginActivity.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evnelor.forestactivity.googlegps.LixianService;
import com.evnelor.forestactivity.gpsservice.BDGpsService;
import com.evnelor.forestactivity.lixian.TimerAction;
import com.evnelor.forestactivity.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionItems extends Activity {

	/**
	 * Set to the latest created instance in onCreate; being static, it outlives that activity.
	 */
	private static Context context;
	private final String TAG = "actionitems";
	private SharedPreferences mSharedPreferences;
	public static TimerAction timer;
	public static LixianService lixian;
	public static boolean flag=false;

	protected final String LIST_TIME = "list_time";
	protected final String LIST_RELOAD = "list_reload";
	protected final int default_list_interval = 10 * 1000;

	Handler handler = new Handler();

	private final String cur;

	/**
	 * The framework creates activities through a no-argument constructor, so a launched subclass
	 * must supply one that passes cur up.
	 */
	public ActionItems(String cur) {
		this.cur = cur;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d(TAG, "init");
		context = this;
		if(!isConnect(this)){
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}
	}
	public void relogin(){
		Intent intent=new Intent(this,LoginActivity.class);
	     
		   
		    // MODE_MULTI_PROCESS lets other processes reread the file; the five keys are blanked
		    // rather than removed, so readers get empty strings, and commit writes them before the
		    // login screen starts.
		    mSharedPreferences=getSharedPreferences("LOGIN_SP", Activity.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor=mSharedPreferences.edit();
			 editor.putString("LOGIN_ID", "");
			 editor.putString("LOGIN_TOKEN","");
			 editor.putString("UPTIME","");
			 editor.putString("ROLE","");
			 editor.putString("PHOTO", "");
			editor.commit();
			startActivity(intent);
	  }
	/**
	 * Returns an empty map when the JSON is invalid or lacks "message" or "success", and also when
	 * "success" is not "1", "0" or "-1". A "-1" result also stops BDGpsService.
	 */
	public Map<String, String> getdatatoArray(String jsonString) {
		Map<String, String> idstr = new HashMap<String, String>();
		try {
			JSONObject jobj = new JSONObject(jsonString);
			String str= jobj.getString("message");
			// success is compared as text, so both a numeric 1 and the string "1" match.
			if (jobj.get("success").toString().equals("1")) {
				idstr.put("type", "1");
				idstr.put("message", str);
			} else if (jobj.get("success").toString().equals("0")) {
				idstr.put("type", "0");
				idstr.put("message", str);
			} else if(jobj.get("success").toString().equals("-1")){
				stopService(new Intent(this, BDGpsService.class));
				idstr.put("type", "-1");
				idstr.put("message", str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return idstr;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true only when an active network exists, reports itself connected and has state
	 * CONNECTED; any exception yields false.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {

						return true;
					}
				}
			}
		} catch (Exception e) {

			Log.v("error", e.toString());
		}
		return false;
	}
	public static String readFile(File f){
		// The file is read with one call into a 51200-byte buffer, so a 60000-byte file yields at
		// most its first 51200 bytes, and an empty file gives an empty string.
		byte[] buf = new byte[51200];
		String jsonsta=null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(f);
			int len = fis.read(buf);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 空文件时read返回-1
			if (len > 0) {
				baos.write(buf, 0, len);
			}
		    jsonsta=new String(baos.toByteArray());

		} catch (FileNotFoundException e) {
		}catch (IOException e) {
			e.printStackTrace();
			jsonsta="";
		}
		return jsonsta;
	}

	/**
	 * 隐藏键盘
	 */
	public void hideruanjianpan(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	/**
	 * 解析服务器返回的json对象
	 */
	public static Map<String, String> getdatatoArray1(String jsonString) {
		Map<String, String> idstr = new HashMap<String, String>();
		try {
			JSONObject jobj = new JSONObject(jsonString);
			String str= jobj.getString("message");
			if (jobj.get("success").toString().equals("1")) {
				idstr.put("type", "1");
				idstr.put("message", str);
			} else if (jobj.get("success").toString().equals("0")) {
				idstr.put("type", "0");
				idstr.put("message", str);
			} else if (jobj.get("success").toString().equals("-1")) {
				idstr.put("type", "-1");
				idstr.put("message", str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return idstr;
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
				= activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : serviceList){
			if (info.service.getClassName().equals(className)) {
				isRunning = true;
				System.out.println("true");
			}
		}
		Log.i("service", "service is running?=="+isRunning);

		return isRunning;
	}
	
	public static void setFlag(boolean f) {
		flag = f;
	}
	/**
	 * Nothing is started when the service already runs, so the "uptime" extra from
	 * Utils.getUptime() is not refreshed in that case.
	 */
	public static void dingweistartServices(Context mContext) {
		if(!isServiceRunning(mContext, "com.evnelor.forestactivity.gpsservice.BDGpsService")){
			Intent intent=new Intent(mContext,BDGpsService.class);
			intent.putExtra("uptime", Utils.getUptime());
			mContext.startService(intent);

		}
	}
	
	public static void dingweistopServices(Context mContext) {
		if(isServiceRunning(mContext, "com.evnelor.forestactivity.gpsservice.BDGpsService")){
			Intent intent = new Intent(mContext, BDGpsService.class);
			mContext.stopService(intent);
		}
	}
	
	public static void newruntimer() {
		// Stopping first keeps an earlier TimerAction from running on after the static field is
		// replaced.
		stoptimer();
		timer=new TimerAction();
		timer.runTimer();
	}
	
	public static void stoptimer() {
		if(timer!=null){
			timer.stopTimer();
		}
	}
	
	public static void lixianruntimer() {
		// Same replace-after-stop order as newruntimer, applied to the LixianService held in
		// lixian.
		lixianstoptimer();
		lixian=new LixianService();
		lixian.runTimer();
	}
	
	public static void lixianstoptimer() {
		if(lixian!=null){
			lixian.stopTimer();
		}
	}
	
	/**
	 * Creates the file when it is missing, then opens it in append mode; failures are printed and
	 * the write skipped rather than thrown, and the writer is closed in finally even when write
	 * fails.
	 */
	public static void appendToFile(String filePath, String data) { 
        File file = new File(filePath);
        // 如果文件不存在，则新建一个
        if (!file.exists()) {
        	try {
        	file.createNewFile();
        	} catch (IOException e) {
        	e.printStackTrace();
        	} 
        }
        // 写入
        FileWriter fw = null;
        try {
        	fw = new FileWriter(filePath, true);
        	fw.write(data);
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	try {
        	if (fw != null) {
        	fw.close();
        	}
        	} catch (IOException e) {
        	e.printStackTrace();
        	}
        }
        }
}
