/*
 * Shows a multi-choice list of strings from the caller and returns the checked ones as one
 * comma-terminated string. The caller's default value is split at commas to preselect matching
 * rows. The map from row position to checked state is the shared record: the click handler toggles
 * it, the adapter reads it to draw check icons, and the send button reads it to build the result.
 * On start the send button appears only when a default was passed; after that, a click that checks
 * a row shows it and a click that leaves no row checked hides it.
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
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class InfoNewRadioMoreActivity extends Activity {
	private Intent intent;
	private String title;
	private String defalt; // 默认值
	private ArrayList<String> items = new ArrayList<>();
	private LayoutInflater mInflater;
	private ListView listView;
	private int pos;
	/**
	 * Row position to checked state; a missing key means the row was neither preselected nor
	 * tapped, and it is drawn as unchecked.
	 */
	private Map<Integer, Boolean> maps = new HashMap<Integer, Boolean>();
	private String checkitems;
	private String[] checkitemlist;
	private TextView sendBtn;
	private String checkpos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.info_radio);
		intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			defalt = intent.getStringExtra("defalt");
			pos = intent.getIntExtra("pos", -1);
			items = intent.getStringArrayListExtra("item");
			// checkitems stays null when no "defalt" extra was passed, which skips preselection
			// and hides the send button.
			checkitems = defalt;
			System.out.println(checkitems + "哈哈哈哈");
		}
		// The default is split at commas into preselected rows: "A,B" (or "A" alone) marks the rows
		// whose text is A or B.
		if (checkitems != null) {
			checkitemlist = checkitems.split(",");
			// Every row whose text matches any listed value is marked, so rows with duplicate
			// texts in items are all preselected.
			for (int i = 0; i < items.size(); i++) {
				for (String str : checkitemlist) {
					if (str.equals(items.get(i))) {
						maps.put(i, true);
					}
				}
			}
		}
		initView();
	}

	private void initView() {
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sendBtn = (TextView) this.findViewById(R.id.action_bar_new);
		sendBtn.setText(R.string.action_bar_send_text);
		if (checkitems == null) {
			sendBtn.setVisibility(View.GONE);
		} else {
			sendBtn.setVisibility(View.VISIBLE);
		}
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent aintent = new Intent(InfoNewRadioMoreActivity.this,
						InfoNewActivity.class);
				String checked = "";
				// Each true entry adds its text plus a comma, e.g. rows 0 and 2 of [A, B, C] give
				// "A,C,". Order follows HashMap iteration, which Java does not promise to be row
				// order. Entries set to false stay in the map and are skipped.
				for (Entry<Integer, Boolean> entry : maps.entrySet()) {
					if (entry.getValue()) {
						checked = checked + items.get(entry.getKey()) + ",";
						checkpos = checkpos + entry.getKey() + ",";
					}
				}
				aintent.putExtra("checkItem", checked);
				aintent.putExtra("pos", pos);
				setResult(Activity.RESULT_OK, aintent);
				finish();
			}
		});
		TextView mTitileView = (TextView) this
				.findViewById(R.id.action_bar_title_text);
		mTitileView.setText(title);
		View mBackView = this.findViewById(R.id.action_bar_back);
		mBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (ListView) this.findViewById(R.id.info_framgment_xlistview);
		// Multiple choice mode makes the list keep its own per-row checked state, which the click
		// handler uses for rows not yet in maps.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		final InfoListAdapter mInfoListAdapter = new InfoListAdapter();
		listView.setAdapter(mInfoListAdapter);
		// item点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean ischeck = listView.isItemChecked(position);
				// Once a row has an entry in maps, its state is flipped from that entry, e.g. a
				// preselected row (true) becomes false on its first tap; otherwise the list's own
				// checked state is taken.
				if (maps != null && maps.get(position) != null) {
					if (maps.get(position)) {
						ischeck = false;
					} else {
						ischeck = true;
					}
				}
				if (ischeck) {
					sendBtn.setVisibility(View.VISIBLE);
				}
				maps.put(position, ischeck);
				// Redraws the rows so getView picks up the new state from maps.
				mInfoListAdapter.notifyDataSetChanged();
				int checkCount = 0;
				// Counts entries that are still true, so unchecking the last checked row hides the
				// send button again.
				for (Entry<Integer, Boolean> entry : maps.entrySet()) {
					if (entry.getValue()) {
						checkCount++;
					}
				}
				if (checkCount == 0) {
					sendBtn.setVisibility(View.GONE);
				}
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
			// This check runs after the default-value comparison and sets the icon again, so maps
			// decides the icon shown; the null test covers rows never preselected or tapped.
			if (maps.get(posotion)!=null&&maps.get(posotion)) {
				mCheckIcon.setBackgroundResource(R.drawable.check_selected);
			} else {
				mCheckIcon.setBackgroundResource(R.drawable.check_unselected);
			}
			return view;
		}

		@SuppressWarnings("unused")
		private class ViewHolder {
			TextView mInfoName;
			ImageView mInfoIcon;
		}
	}
}
