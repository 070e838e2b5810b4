/*
 * Extends ExpendableXListView with a load-more footer, added once in the constructor and hidden
 * until setPullLoadEnable(true). A tap on the footer, or a release after dragging up past the
 * footer's height while the last row is visible, calls startLoadMore. That method marks loading,
 * swaps the hint for the spinner and calls the inherited mListener.onLoadMore. stopLoadMore must
 * be called afterwards to restore the hint and allow the next load.
 */
package com.evnelor.forestactivity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evnelor.forestactivity.R;

/**
 * 带“加载更多”表尾(xlistview_footer)的 ExpendableXListView：点表尾，或在列表底部上拉后松手，即加载更多
 */
public class XListViewFoot extends ExpendableXListView {
	private final View mFooterContent;
	private final View mFooterProgress;
	private final TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * -1 means no baseline yet; it is reset when a gesture ends, so a move with no preceding DOWN
	 * counts as zero distance.
	 */
	private float mLastY = -1;
	private float mPullUp;// 在底部上拉的距离

	public XListViewFoot(Context context) {
		this(context, null);
	}

	public XListViewFoot(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden at start; setPullLoadEnable decides whether the footer is ever shown.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// This guard blocks a second load while one is running and blocks any load while disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is positive when the finger moves down and 0 for the first move without a
			// baseline.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// getCount includes the footer row, so this holds only when the footer itself is the
			// last visible row.
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
				// Upward movement (negative deltaY) grows the pull, floored at 0. With a 50 px
				// footer, two 30 px upward moves give 60, which shows the ready hint.
				mPullUp = Math.max(0, mPullUp - deltaY);
				mFooterHint.setText(mPullUp > mFooterContent.getHeight() ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			mLastY = -1;
			// Every action other than DOWN and MOVE ends the gesture here, including UP and
			// CANCEL.
			if (mPullUp > mFooterContent.getHeight() && mEnablePullLoad) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// Always passed on, so the list keeps scrolling while the pull is measured.
		return super.onTouchEvent(ev);
	}
}
