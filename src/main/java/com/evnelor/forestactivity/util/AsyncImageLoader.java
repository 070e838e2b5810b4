/*
 * Loads network images with up to three levels. The first is an optional in-memory cache of soft
 * references, static and so shared by all instances and guarded by locking the map. The second is
 * an optional file cache in cachedDir. The third is an HTTP download. A memory hit calls the
 * callback at once on the caller's thread. Anything else runs load on a ThreadPoolUtils worker and
 * posts the bitmap or the exception to the main looper. Setters for the file cache must be called
 * before downloadImage to affect it.
 */
package com.evnelor.forestactivity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evnelor.forestactivity.test.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：后台下载，可缓存到内存和文件，结果在主线程回调
 */
public class AsyncImageLoader {
	/** 内存缓存：url对应的图片 **/
	private static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Main-looper handler, so callbacks from the worker arrive on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 是否缓存到文件 **/
	private boolean cache2File = false;
	/** 文件缓存目录 **/
	private String cachedDir;

	public AsyncImageLoader(Context context) {
		// The app's cache directory is the default file-cache location; setCachedDir replaces it.
		cachedDir = context.getCacheDir().getAbsolutePath();
	}

	public void setCache2File(boolean flag) {
		cache2File = flag;
	}

	public void setCachedDir(String dir) {
		cachedDir = dir;
	}

	/**
	 * 下载图片，cache2Memory为true时先查、并存入内存缓存
	 */
	public void downloadImage(final String url, final boolean cache2Memory, final ImageCallback callback) {
		if (cache2Memory) {
			Bitmap cached = null;
			// HashMap is not thread-safe, so both this read and the worker's put lock the map
			// itself.
			synchronized (imageCache) {
				SoftReference<Bitmap> ref = imageCache.get(url);
				if (ref != null) {
					// The soft reference may already be cleared under memory pressure; a null
					// result falls through to a fresh load.
					cached = ref.get();
				}
			}
			if (cached != null) {
				// Called directly, not posted, so on a memory hit the callback runs before
				// downloadImage returns.
				callback.onImageLoaded(cached, url);
				return;
			}
		}
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = load(url);
					// Undecodable data yields null, which is not cached but is still passed to
					// onImageLoaded.
					if (cache2Memory && bitmap != null) {
						synchronized (imageCache) {
							imageCache.put(url, new SoftReference<Bitmap>(bitmap));
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onImageLoaded(bitmap, url);
						}
					});
				} catch (final Exception e) {
					// Every failure in load, including a non-200 reply, reaches onError on the
					// main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(e);
						}
					});
				}
			}
		});
	}

	/** 先读文件缓存，没有再从网络下载 **/
	private Bitmap load(String url) throws IOException {
		// Every character outside letters, digits, '_', '.' and '-' becomes '_', so "a/b c.png" is
		// stored as "a_b_c.png".
		File file = new File(cachedDir, url.replaceAll("[^\\w.-]", "_"));
		if (cache2File && file.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A cached file that fails to decode falls through to the network and is overwritten
			// below.
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second connect and read timeouts; when either expires, an exception goes to onError.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200 becomes an IOException carrying the status code and the
			// URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads until the stream reports end (-1), buffering the whole image in memory before
			// decoding.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			// The raw downloaded bytes are written, not a re-encoded bitmap, so the cached file
			// matches the server's.
			if (cache2File) {
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			// Returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			// Runs on success and on exceptions alike, including the status check.
			conn.disconnect();
		}
	}

	/** 图片加载回调，在主线程执行 **/
	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);

		void onError(Exception e);
	}
}
