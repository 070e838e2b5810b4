// 代替 xUtils 2 的 BitmapDisplayConfig：加载中图片、失败图片、解码格式
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	public int loadingImage;
	public int loadFailedImage;
	public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}
