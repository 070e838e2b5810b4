/*
 * Picture picker. onCreate queries external MediaStore images newest first, groups their file
 * paths by folder name and shows one tile per folder. Tapping a folder swaps the content view to a
 * grid of that folder's pictures through showImages. There, taps toggle paths in selected, capped
 * so that Bimp.drr plus the selection never goes past four. The done button appends the selection
 * to Bimp.drr and closes. Thumbnails are decoded again with a reduced sample on every getView
 * call.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.util.Bimp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：按文件夹列出手机里的图片(MediaStore)，进入一个文件夹点选图片(连同已选的最多4张)，
 * 按完成把所选路径加入Bimp.drr，回到上报界面后由它读出显示
 */
public class TestPicActivity extends Activity {
	/**
	 * LinkedHashMap keeps folders in the order first met. With the newest-first query, the folder
	 * holding the latest picture comes first, and each folder's list runs newest first.
	 */
	private Map<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
	private List<String> bucketNames = new ArrayList<String>();
	private List<String> images = new ArrayList<String>();
	/**
	 * Filled only from the image grid. It is lost if the activity closes any way other than
	 * through the done button.
	 */
	private List<String> selected = new ArrayList<String>();
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_bucket);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (c != null) {
			while (c.moveToNext()) {
				// Column 1 is the folder name and column 0 the file path, matching the order of
				// the projection.
				if (!buckets.containsKey(c.getString(1))) {
					buckets.put(c.getString(1), new ArrayList<String>());
				}
				buckets.get(c.getString(1)).add(c.getString(0));
			}
			c.close();
		}
		bucketNames.addAll(buckets.keySet());
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new BucketAdapter());
		grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The folder's own list object is passed, so images and the bucket map share it.
				showImages(buckets.get(bucketNames.get(position)));
			}
		});
	}

	/** 一个文件夹中的图片，点一下选中，再点取消 */
	private void showImages(List<String> list) {
		images = list;
		setContentView(R.layout.activity_image_grid);
		final GridView grid = (GridView) findViewById(R.id.gridview);
		final ImageAdapter adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// A path already chosen is removed. Otherwise it is added only while the total
				// stays below 4. Example: with 1 picture already in Bimp.drr and 3 selected here,
				// 1 + 3 = 4 is not below 4, so the next new tap shows the limit message instead.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (Bimp.drr.size() + selected.size() < 4) {
					selected.add(path);
				} else {
					Toast.makeText(TestPicActivity.this, "最多选择4张图片", Toast.LENGTH_SHORT).show();
				}
				// Redraws the grid so each cell's marker matches the new selection.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.bt).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The selection is appended rather than replacing the list, which is why the cap
				// counts Bimp.drr as well. Bimp.bmp is not touched here.
				Bimp.drr.addAll(selected);
				finish();
			}
		});
	}

	/** 缩小读取，宽高不超过200像素 **/
	private static Bitmap thumbnail(String path) {
		// Decodes in two passes. The first reads only the size; the second decodes with
		// inSampleSize set to the larger side divided by 200, but at least 1. Example: 4000x3000
		// gives 20, and the decoder uses the power of two at or below it, 16, giving 250x187. For
		// an unreadable file the size stays -1, which gives 1, and the second decode returns null.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private class BucketAdapter extends BaseAdapter {

		public int getCount() {
			return bucketNames.size();
		}

		public Object getItem(int position) {
			return bucketNames.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_image_bucket, parent, false);
			}
			// A folder list is created only when a path is added to it, so it always has at least
			// one path. get(0) is the folder's newest picture and serves as its cover.
			List<String> list = buckets.get(bucketNames.get(position));
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(thumbnail(list.get(0)));
			((TextView) convertView.findViewById(R.id.name)).setText(bucketNames.get(position));
			((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(list.size()));
			return convertView;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_image_grid, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(thumbnail(images.get(position)));
			// Visibility is set both ways because convertView may be a recycled cell still showing
			// another picture's state.
			convertView.findViewById(R.id.isselected).setVisibility(
					selected.contains(images.get(position)) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
