// 代替 SlidingMenu 库的 SlidingMenu：菜单在内容下面，toggle() 把内容滑开露出菜单或滑回
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mBehind;
	private View mAbove;
	/** 菜单打开时内容留在屏幕上的宽度 */
	private int mBehindOffset;
	/** 菜单宽度，-1 表示用 宽度-mBehindOffset */
	private int mBehindWidth = -1;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private final int mTouchSlop;
	/** TOUCHMODE_MARGIN 时可以拖出菜单的左边缘宽度 */
	private final int mMarginWidth;
	private float mDownX, mDownY;
	/** 这次按下后已经拖动切换过 */
	private boolean mDragged;

	public SlidingMenu(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mBehindOffset = (int) (60 * density);
		mMarginWidth = (int) (48 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(View v) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = v;
		v.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		addView(v, 0);
	}

	public void setContent(View v) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = v;
		addView(v);
	}

	public void setBehindOffset(int px) {
		mBehindOffset = px;
		mBehindWidth = -1;
		requestLayout();
	}

	public void setBehindWidth(int px) {
		mBehindWidth = px;
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	private void setMenuShowing(boolean show) {
		mMenuShowing = show;
		if (mBehind != null) {
			mBehind.setVisibility(show ? VISIBLE : INVISIBLE);
		}
		if (mAbove != null) {
			mAbove.animate().translationX(show ? menuWidth(getWidth()) : 0).setDuration(250);
		}
	}

	private int menuWidth(int width) {
		return mBehindWidth >= 0 ? mBehindWidth : Math.max(0, width - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (mBehind != null) {
			mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth(w), MeasureSpec.EXACTLY), hs);
		}
		if (mAbove != null) {
			mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		if (mBehind != null) {
			mBehind.layout(0, 0, menuWidth(w), b - t);
		}
		if (mAbove != null) {
			mAbove.layout(0, 0, w, b - t);
			mAbove.setTranslationX(mMenuShowing ? menuWidth(w) : 0);
		}
	}

	// 菜单打开时点内容露出的部分收起菜单；横向拖动打开或收起菜单
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleTouch(ev) || ev.getAction() == MotionEvent.ACTION_DOWN && canDrag();
	}

	private boolean canDrag() {
		return mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN
				|| mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMarginWidth;
	}

	private boolean handleTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragged = false;
			return mMenuShowing && mDownX >= menuWidth(getWidth());
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && canDrag()
					&& (dx > 0) != mMenuShowing) {
				mDragged = true;
				toggle();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (!mDragged && mMenuShowing && mDownX >= menuWidth(getWidth())) {
				showContent();
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
