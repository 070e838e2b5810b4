/*
 * Holds the selected-image state in static fields shared process-wide, and decodes an image file
 * into a bitmap reduced by a power of two.
 */
package com.evnelor.forestactivity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片(各界面共用)：drr为图片路径，bmp为已读出的缩略图，max为已读出的张数
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/** 按2的倍数缩小读取图片，宽高都不超过1000像素 **/
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Halves until both sides fit. For 4000×3000: at i=0, 4000 > 1000; at i=1, 2000 > 1000; at
		// i=2, 1000 and 750 fit. That gives i=2 and inSampleSize 4.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		// A second stream is opened because the first was read to the end by the bounds pass.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
