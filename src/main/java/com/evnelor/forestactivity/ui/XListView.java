/*
 * ListView that creates an XListViewHeader in its constructor and forwards refresh settings,
 * stopRefresh and touch events to it.
 */
package com.evnelor.forestactivity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView，列表前有一行表头，所以条目位置要减 1
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final XListViewHeader mHeader;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new XListViewHeader(this);
	}

	public void setXListViewListener(final IXListViewListener l) {
		// Only onRefresh reaches the header. A null listener clears the callback, so a pull past
		// full height then just folds back.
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
		// The header consumes moves while it is being pulled and the release that ends a pull;
		// every other event goes to normal list handling.
		return mHeader.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
