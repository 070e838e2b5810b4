/*
 * ExpandableListView that hands every touch event to an XListViewHeader first and falls back to
 * normal list handling only when the header does not consume it. Refresh enabling, the
 * refresh-time text and stopping a refresh are all forwarded to the header.
 */
package com.evnelor.forestactivity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的 ExpandableListView(列表前有一行表头)
 */
public class ExpendableXListView extends ExpandableListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final XListViewHeader mHeader;
	IXListViewListener mListener;

	public ExpendableXListView(Context context) {
		this(context, null);
	}

	public ExpendableXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new XListViewHeader(this);
	}

	public void setXListViewListener(final IXListViewListener l) {
		mListener = l;
		// Only onRefresh reaches the header, and a null listener clears the header's refresh
		// action.
		mHeader.mOnRefresh = l == null ? null : new Runnable() {
			public void run() {
				l.onRefresh();
			}
		};
	}

	public void setPullRefreshEnable(boolean enable) {
		mHeader.setEnable(enable);
	}

	public void setRefreshTime(String time) {
		mHeader.setRefreshTime(time);
	}

	public void stopRefresh() {
		mHeader.stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mHeader.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
