// 代替 xUtils 2 的 DefaultBitmapLoadCallBack：加载完成时把图片设到 ImageView 上
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> {
	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		}
	}

	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}
}
