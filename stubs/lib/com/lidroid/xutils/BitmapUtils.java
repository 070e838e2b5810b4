// 代替 xUtils 2 的 BitmapUtils：记下图片显示的默认设置（调用方只用到这些 config 方法）
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapUtils {
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		defaultDisplayConfig.bitmapConfig = config;
	}
}
