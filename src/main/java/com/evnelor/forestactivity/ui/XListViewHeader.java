/*
 * Pull-to-refresh header shared by list classes. On construction it is added to the list with its
 * inner content collapsed to zero height. While the list shows its first row, downward drags grow
 * the content at 1/1.8 of the finger travel. Crossing the full height flips the hint and the
 * arrow. A release past full height pins the header open, enters the refreshing state and runs
 * mOnRefresh; a shorter release folds it back. stopRefresh ends the refreshing state and collapses
 * the header, and pulls are ignored until then.
 */
package com.evnelor.forestactivity.ui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelor.forestactivity.R;

/**
 * 下拉刷新的表头(xlistview_header)：列表在顶部时下拉，拉过表头高度松手即刷新。
 * XListView、ExpendableXListView 共用。
 */
class XListViewHeader {
	private final ListView mList;
	private final View mView;
	private final View mContent;
	private final View mArrow;
	private final View mProgress;
	private final TextView mHint;
	private final TextView mTime;
	private final int mFullHeight;// 表头完全显示时的高度
	private float mLastY = -1;
	boolean mEnable = true;
	boolean mRefreshing;
	Runnable mOnRefresh;// 松手刷新时调用

	XListViewHeader(ListView list) {
		mList = list;
		mView = LayoutInflater.from(list.getContext()).inflate(R.layout.xlistview_header, null);
		mContent = mView.findViewById(R.id.xlistview_header_content);
		mArrow = mView.findViewById(R.id.xlistview_header_arrow);
		mProgress = mView.findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) mView.findViewById(R.id.xlistview_header_hint_textview);
		mTime = (TextView) mView.findViewById(R.id.xlistview_header_time);
		// Read from the layout before collapsing, so the content needs a fixed pixel height;
		// match_parent or wrap_content would give a negative constant here.
		mFullHeight = mContent.getLayoutParams().height;
		// Starts collapsed, so the header occupies no space until the user pulls.
		setHeight(0);
		list.addHeaderView(mView);
	}

	// 列表把高度为 0 的表头当作 wrap_content 量，所以收起的是表头里的内容，表头本身包住它
	private int getHeight() {
		return mContent.getLayoutParams().height;
	}

	private void setHeight(int height) {
		// Clamped at 0, so pushing up past closed cannot produce a negative height.
		mContent.getLayoutParams().height = Math.max(height, 0);
		mContent.requestLayout();
	}

	void setEnable(boolean enable) {
		mEnable = enable;
		// Disabling hides the content, and mEnable also stops onTouchEvent from growing the header
		// or starting a refresh.
		mContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	void setRefreshTime(String time) {
		mTime.setText(time);
	}

	void stopRefresh() {
		mRefreshing = false;
		mArrow.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.INVISIBLE);
		mHint.setText(R.string.xlistview_header_hint_normal);
		setHeight(0);
	}

	/** 返回 true 表示这次触摸由表头消费 */
	boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// When DOWN was not seen, the first move only sets the baseline, so deltaY is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Grows only when the first visible row is this header; once open, an upward move
			// (negative delta) shrinks it again.
			if (mEnable && !mRefreshing && mList.getFirstVisiblePosition() == 0 && (getHeight() > 0 || deltaY > 0)) {
				// The 1.8 damping makes a 90 px finger move grow the header by 50 px; the int cast
				// drops fractions on each move.
				setHeight(getHeight() + (int) (deltaY / 1.8f));
				// Ready only when strictly taller than the full height; reaching it exactly is not
				// enough.
				boolean ready = getHeight() > mFullHeight;
				mHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				mArrow.setRotation(ready ? 180 : 0);
				return true;
			}
			break;
		default:
			mLastY = -1;
			// A release acts only while the header is open and idle; a plain tap or a release
			// during a refresh falls through to the list.
			if (!mRefreshing && getHeight() > 0) {
				if (mEnable && getHeight() > mFullHeight && mOnRefresh != null) {
					mRefreshing = true;
					mArrow.setRotation(0);
					mArrow.setVisibility(View.INVISIBLE);
					mProgress.setVisibility(View.VISIBLE);
					mHint.setText(R.string.xlistview_header_hint_loading);
					// Pinned at full height for the whole refresh; stopRefresh folds it back to 0.
					setHeight(mFullHeight);
					// Runs synchronously on the touch thread, and the host must call stopRefresh
					// when its work finishes.
					mOnRefresh.run();
				} else {
					setHeight(0);
				}
				// Returning true keeps the list from treating the end of a pull as a click on a
				// row.
				return true;
			}
			break;
		}
		return false;
	}
}
