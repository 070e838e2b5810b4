/*
 * Builds a .jpg name from the current local time to the second, so calls within one second return
 * the same name.
 */
package com.evnelor.forestactivity.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片工具
 */
public class ImageUtil {
	/** 以当前时间命名的图片文件名，例如 IMG_20240105_093000.jpg **/
	public static String createImageFileNameByTimeStamp() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}
}
