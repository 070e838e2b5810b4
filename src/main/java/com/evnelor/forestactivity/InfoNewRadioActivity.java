/*
 * Shows a single-choice list of strings handed in by the caller and returns the tapped one. The
 * launching intent supplies the title, the strings under "item", a default value whose row gets
 * the selected check icon, and a position. Tapping any row sets RESULT_OK with that row's text as
 * "checkItem" plus the same position, then finishes. The inner adapter reads the same items list,
 * so row indexes match list indexes.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class InfoNewRadioActivity extends Activity {
	private Intent intent;
	private String title;
	/**
	 * Text of the row drawn as already chosen; rows are compared with equals, so a null or
	 * unmatched value leaves every row unchecked.
	 */
	private String defalt; //默认值
	private List<String> items = new ArrayList<>();
	private LayoutInflater mInflater;
	private ListView listView;
	private int pos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.info_radio);
		 intent = getIntent();
		if(intent!=null){
			title = intent.getStringExtra("title");
			defalt = intent.getStringExtra("defalt");
			pos = intent.getIntExtra("pos", -1);
			// Replaces the initial empty list with the list from the extra; the adapter and the
			// click handler both index into it.
			items = intent.getStringArrayListExtra("item");
		}
		initView();
	}
	private void initView() {
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView mTitileView = (TextView) this.findViewById(R.id.action_bar_title_text);
		mTitileView.setText(title);
		View mBackView = this.findViewById(R.id.action_bar_back);
		mBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (ListView) this.findViewById(R.id.info_framgment_xlistview);
		InfoListAdapter  mInfoListAdapter = new InfoListAdapter();
		listView.setAdapter(mInfoListAdapter);
		//item点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent aintent = new Intent(InfoNewRadioActivity.this,
						InfoNewActivity.class);
				// position is always within items because the adapter's count is items.size().
				aintent.putExtra("checkItem", items.get(position));
				aintent.putExtra("pos", pos);
				setResult(Activity.RESULT_OK, aintent);
				finish();
			}
		});
	}
	private class InfoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int posotion) {
			return posotion;
		}

		@Override
		public View getView(int posotion, View convertView, ViewGroup arg2) {
			// A new row view is inflated on every call and convertView is not reused, so each
			// row's text and icon are set from scratch.
			View view = mInflater.inflate(
					R.layout.info_select_child_list_item, null);
			TextView mTitle = (TextView) view
					.findViewById(R.id.info_select_text);
			ImageView mCheckIcon = (ImageView) view
					.findViewById(R.id.info_select_image);
			String title = items.get(posotion);
			mTitle.setText(title);
			if (items.get(posotion).equals(defalt)) {
				mCheckIcon.setBackgroundResource(R.drawable.check_selected);
			} else {
				mCheckIcon.setBackgroundResource(R.drawable.check_unselected);
			}
			return view;
		}
		private class ViewHolder {
			TextView mInfoName;
			ImageView mInfoIcon;
		}
	}
}
