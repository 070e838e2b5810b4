/*
 * Reports internal storage, external storage and RAM as text. Storage sizes come from StatFs, and
 * RAM from ActivityManager.MemoryInfo. Formatter.formatFileSize renders each value in units suited
 * to the locale.
 */
package com.evnelor.forestactivity.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * 手机存储与内存信息（格式化为文字）
 */
public class SystemUtils {

	/** 机身总内存 **/
	public static String getRomTotalSize(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// StatFs.getTotalBytes needs API level 18 or later.
		return Formatter.formatFileSize(context, stat.getTotalBytes());
	}

	/** 机身可用内存 **/
	public static String getRomAvailableSize(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Counts only space available to apps, which excludes blocks reserved for the system.
		return Formatter.formatFileSize(context, stat.getAvailableBytes());
	}

	/** sd卡大小 **/
	public static String getSDTotalSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return Formatter.formatFileSize(context, stat.getTotalBytes());
	}

	/** sd卡剩余容量 **/
	public static String getSDAvailableSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return Formatter.formatFileSize(context, stat.getAvailableBytes());
	}

	/** 手机运行内存 **/
	public static String getTotalMemory(Context context) {
		// MemoryInfo.totalMem needs API level 16 or later.
		return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
	}

	/** 剩余运行内存 **/
	public static String getAvailMemory(Context context) {
		return Formatter.formatFileSize(context, memoryInfo(context).availMem);
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		// Each call fetches a fresh snapshot, so the two memory methods may read values taken at
		// different moments.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}
}
