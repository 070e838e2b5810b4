/*
 * Shows the picked pictures full size in a pager that starts at the intent's "ID" index. The
 * delete bar is shown only when "flag" is "true". The screen works on private copies of Bimp.bmp,
 * Bimp.drr and Bimp.max, so deletes stay local until save copies them back, and the exit button
 * throws them away. The adapter reads the local bitmap list and is rebuilt after each delete.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evnelor.forestactivity.util.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的大图浏览：从第"ID"张开始左右翻看；"flag"为"true"时可删除，删除在按完成后才写回Bimp
 */
public class PhotoActivity extends Activity {
	private ViewPager pager;
	/**
	 * A delete removes the same index from this list and from drr, so the two stay paired as long
	 * as Bimp supplied them in matching order.
	 */
	private List<Bitmap> bmp = new ArrayList<Bitmap>();
	private List<String> drr = new ArrayList<String>();
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		bmp.addAll(Bimp.bmp);
		drr.addAll(Bimp.drr);
		max = Bimp.max;
		findViewById(R.id.photo_relativeLayout).setVisibility(
				"true".equals(getIntent().getStringExtra("flag")) ? View.VISIBLE : View.GONE);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PhotoAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.photo_bt_exit).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_bt_del).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Example: with 3 pictures and page 2 deleted, two remain and the pager moves to
				// min(2, 1) = 1, the new last page. Deleting the only picture saves at once,
				// writing empty lists and the lowered max back to Bimp and closing.
				int i = pager.getCurrentItem();
				bmp.remove(i);
				drr.remove(i);
				max--;
				if (bmp.isEmpty()) {
					save();
				} else {
					// A fresh adapter is set because PhotoAdapter does not override
					// getItemPosition. With notifyDataSetChanged alone, the pager would keep
					// showing the pages it already built.
					pager.setAdapter(new PhotoAdapter());
					pager.setCurrentItem(Math.min(i, bmp.size() - 1));
				}
			}
		});
		findViewById(R.id.photo_bt_enter).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/** 把删除后的图片写回Bimp并关闭 */
	private void save() {
		// Clearing and then refilling keeps the same list objects in Bimp, so any code holding
		// those lists sees the new contents.
		Bimp.bmp.clear();
		Bimp.bmp.addAll(bmp);
		Bimp.drr.clear();
		Bimp.drr.addAll(drr);
		Bimp.max = max;
		finish();
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoActivity.this);
			image.setImageBitmap(bmp.get(position));
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
