/*
 * Static file helpers: appendToFile delegates to ActionItems.appendToFile, and DeleteFile removes
 * a file or a directory tree depth-first.
 */
package com.evnelor.forestactivity.util;

import android.os.Environment;

import com.evnelor.forestactivity.ActionItems;

import java.io.File;

/**
 * 文件工具：日志追加、删除文件或目录、图片目录
 */
public class FileUtils {
	/** 拍照图片保存目录 **/
	public static String IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/forest/img/";

	/** 追加内容到文件 **/
	public static void appendToFile(String filePath, String data) {
		ActionItems.appendToFile(filePath, data);
	}

	/** 删除文件，目录连同其中的文件一起删除 **/
	public static void DeleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null for an unreadable directory or on I/O error; the loop then
			// skips the children.
			for (int i = 0; files != null && i < files.length; i++) {
				DeleteFile(files[i]);
			}
		}
		// Children are removed first because File.delete fails on a non-empty directory; the
		// boolean result is ignored.
		file.delete();
	}
}
