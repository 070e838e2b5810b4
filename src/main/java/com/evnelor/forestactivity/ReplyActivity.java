/*
 * Shows the stored quick-reply texts as a list and lets the user delete one after a confirmation
 * dialog. onCreate sets up the action bar, queries the quick-reply table into a cursor adapter and
 * registers a content observer; onResume and each observer change call initData to refresh the
 * list. A delete in the cursor adapter removes the row by its _id through the provider's sync URI.
 * A second adapter shows rows from the shared in-memory list Utils.mReplyViewList and deletes
 * entries from that list directly.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evnelor.forestactivity.entity.SettingReply;
import com.evnelor.forestactivity.provider.PatrolProviderMetaData;
import com.evnelor.forestactivity.util.Utils;

public class ReplyActivity extends Activity {
	private ListView mReplyListView;
	private MyAdapter myAdapter;
	private MyCursorAdapter myCurAdapter;
	/**
	 * Registered with descendants included, so a change notified on this authority or any path
	 * under it triggers mObserver.
	 */
	private static Uri uri = Uri
			.parse("content://com.xunshitong.setting_reply/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reply);
		initActionBar();
		initView();
		initRegister();
	}

	/**
	 * Runs after onCreate, so on the first pass initView has already created myCurAdapter; it runs
	 * again on returning from NewReplyActivity.
	 */
	protected void onResume() {
		super.onResume();
		// 刷新回复私信页面
		initData();
	}

	/**
	 * Pairs with initRegister; without it, later provider changes would still call initData on a
	 * destroyed activity.
	 */
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	/**
	 * Created during field initialization on the main thread, so the Handler binds to the main
	 * looper and onChange runs there, where it may touch views.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			initData();
		};
	};

	private void initRegister() {
		getContentResolver().registerContentObserver(uri, true, mObserver);
	}

	/**
	 * Builds the cursor adapter only when none exists yet; otherwise asks the existing adapter to
	 * redraw its rows from its current cursor.
	 */
	private void initData() {
		if (myCurAdapter == null) {
			Cursor c = managedQuery(
					PatrolProviderMetaData.QuickReplyTableMetaData.CONTENT_URI,
					null, null, null, null);
			myCurAdapter = new MyCursorAdapter(this, R.layout.item_reply_list,
					c,
					new String[] { PatrolProviderMetaData.QuickReplyTableMetaData.CONTENT },
					new int[] { R.id.reply_list_item_tv });
			mReplyListView.setAdapter(myCurAdapter);
			mReplyListView.setAdapter(myAdapter);
		} else {
			myCurAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Makes the action bar's new button visible; back closes this screen and new opens
	 * NewReplyActivity, whose additions show up here through onResume or the observer.
	 */
	private void initActionBar() {
		View mBackView = findViewById(R.id.action_bar_back);
		TextView mTitleText = (TextView) findViewById(R.id.action_bar_title_text);
		View mNewView = findViewById(R.id.action_bar_new);
		mNewView.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTitleText.setText(R.string.setting_fragment_replay);
		mNewView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent newIntent = new Intent(ReplyActivity.this,
						NewReplyActivity.class);
				startActivity(newIntent);
			}
		});
	}

	/**
	 * Queries every column of every quick-reply row, since projection, selection and sort order
	 * are all null. managedQuery ties the cursor to this activity's lifecycle, and the CONTENT
	 * column is bound to each row's text view.
	 */
	private void initView() {
		mReplyListView = (ListView) findViewById(R.id.custom_reply_lv);

		Cursor c = managedQuery(
				PatrolProviderMetaData.QuickReplyTableMetaData.CONTENT_URI,
				null, null, null, null);
		myCurAdapter = new MyCursorAdapter(this, R.layout.item_reply_list, c,
				new String[] { PatrolProviderMetaData.QuickReplyTableMetaData.CONTENT },
				new int[] { R.id.reply_list_item_tv });
		mReplyListView.setAdapter(myCurAdapter);

	}

	/**
	 * Adapter over the shared static list Utils.mReplyViewList; positions are list indexes, and
	 * each row's delete icon carries its SettingReply as its tag.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Utils.mReplyViewList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return Utils.mReplyViewList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Reuses a recycled row through its stored holder, so findViewById runs only when a
			// row view is first inflated.
			MyHolder mHolder = null;
			if (convertView != null) {
				mHolder = (MyHolder) convertView.getTag();
			} else {
				convertView = View.inflate(ReplyActivity.this,
						R.layout.item_reply_list, null);
				mHolder = new MyHolder();
				mHolder.mReplyTextView = (TextView) convertView
						.findViewById(R.id.reply_list_item_tv);
				mHolder.mDeleteImg = (ImageView) convertView
						.findViewById(R.id.reply_list_item_iv);
				convertView.setTag(mHolder);
			}
			mHolder.mReplyTextView.setText(Utils.mReplyViewList.get(position)
					.getReplyMessage());
			System.out
					.println(Utils.mReplyViewList.get(position).getReplyMessage());
			// The tag lets the click listener find the SettingReply to remove without knowing the
			// row position.
			mHolder.mDeleteImg.setTag(Utils.mReplyViewList.get(position));
			mHolder.mDeleteImg.setOnClickListener(new DeleteClickListener());
			return convertView;
		}

		public class DeleteClickListener implements OnClickListener {

			@Override
			public void onClick(View view) {
				final SettingReply reply = (SettingReply) view.getTag();
				AlertDialog deleteDialog;
				deleteDialog = new AlertDialog.Builder(ReplyActivity.this)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.cancel();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Removes by object equality from the shared list, then
										// redraws; a reply no longer in the list leaves the list
										// unchanged.
										Utils.mReplyViewList.remove(reply);
										myAdapter.notifyDataSetChanged();
									}
								})
						.setTitle("提醒")
						.setMessage(R.string.deleteflag)
						.create();
				deleteDialog.show();
			}

		}

		class MyHolder {
			TextView mReplyTextView;
			ImageView mDeleteImg;
		}
	}

	/**
	 * Cursor-backed adapter that keeps its own reference to the query cursor so it can read each
	 * row's _id when wiring that row's delete icon.
	 */
	public class MyCursorAdapter extends SimpleCursorAdapter {
		private Cursor cur;

		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.cur = c;
		}

		@Override
		public int getCount() {
			// The row count comes from the cursor passed at construction.
			return cur.getCount();
		}

		@Override
		public Object getItem(int arg0) {
			return super.getItem(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Returns the list position rather than the row's _id; the _id used for deletion is
			// read separately in getView.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base getView moves the cursor to this position before binding, so the next read
			// of cur sees this row's _id.
			View view = super.getView(position, convertView, parent);
			ImageView mDeleteImg = (ImageView) view
					.findViewById(R.id.reply_list_item_iv);
			// For example, if row 2 has _id 17, the listener created here deletes _id 17 even
			// after the cursor moves on to draw other rows.
			int id = cur.getInt(cur.getColumnIndex("_id"));
			mDeleteImg.setOnClickListener(new DeleteClickListener(id));

			return view;
		}

		public class DeleteClickListener implements OnClickListener {
			/**
			 * Row id captured when the row is bound, because the shared cursor's position changes
			 * as other rows are drawn.
			 */
			private int delid;

			public DeleteClickListener(int id) {
				delid = id;
			}

			@Override
			public void onClick(View view) {
				final SettingReply tag = (SettingReply) view.getTag();

				AlertDialog deleteDialog;
				deleteDialog = new AlertDialog.Builder(ReplyActivity.this)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.cancel();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// The id is passed as a selection argument rather than
										// built into the SQL text; for delid 17 the selection is
										// _id=? with the argument "17".
										ContentResolver cr = getContentResolver();
										cr.delete(
												PatrolProviderMetaData.QuickReplyTableMetaData.CONTENT_SYNC_URI,
												"_id=?",
												new String[] { String
														.valueOf(delid) });
										myCurAdapter.notifyDataSetChanged();
									}
								})
						.setTitle("提醒")
						.setMessage(R.string.deleteflag)
						.create();
				deleteDialog.show();
			}

		}
	}
}
