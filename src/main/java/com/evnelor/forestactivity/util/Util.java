/*
 * Static helpers that take a Context: a connectivity check, a long toast, and a one-shot
 * background thread that prints this app's received plus sent traffic in KB, using the uid that
 * getUid looks up by a fixed package name.
 */
package com.evnelor.forestactivity.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.widget.Toast;

public class Util {
	// 检测网络
	public static boolean checkNet(Context mContext) {

		try {
			ConnectivityManager connectivity = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null manager, or a null active network in the else branch below, ends in false.
			if (connectivity != null) {

				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// A network that is connected but reports a state other than CONNECTED also
					// ends at the final false.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						// 返回网络处于连接状态
						return true;
					}
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		// 返回网络断开
		return false;
	}

	/**
	 * 系统信息提示
	 * 
	 * @return void
	 */
	public static void toastShow(Context mContext, String mMsg) {
		Toast.makeText(mContext, mMsg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 在后台线程中打印本应用已使用的总流量（KB）
	 */
	public static void dingshi(final Context context) {
		Runnable runnableapp = new Runnable() {
			@Override
			public void run() {
				long recvice;
				long send;
				// Byte counts are divided by 1024 with integer division, so 5000 bytes counts as 4
				// KB.
				recvice = TrafficStats.getUidRxBytes(Integer.parseInt(getUid(context)))/1024;
				send = TrafficStats.getUidTxBytes(Integer.parseInt(getUid(context)))/1024;
				//手机APP使用的总流量，包括发送、接收。 
				System.out.println((recvice+send) +"流量流量");
				
			}
		};
		// Each call starts a new thread that prints once and ends.
		Thread AppThread = new Thread(runnableapp);
		AppThread.start();
	}
	
	/**
	 * Returns the uid as a decimal string, or an empty string when the package is not found.
	 */
	public static String getUid(Context context){
		String s ="";
		String packname="com.evnelor.forestactivity";
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai ;
		try {
			ai = pm.getApplicationInfo(packname, 1);
			int uid = ai.uid;
			s = String.valueOf(uid);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return s;
	}

	

}
