/*
 * A horizontally scrolling row of text tabs bound to a ViewPager. setViewPager installs the
 * strip's own PageListener on the pager and builds one tab per adapter page. The listener records
 * the current page and scroll fraction, scrolls the row to keep the active tab in view, redraws,
 * and forwards each event to any delegate set through setOnPageChangeListener. onDraw paints an
 * indicator bar interpolated between the current and next tab, a full-width underline, and
 * dividers between tabs. Style setters store a value and then either restyle the tabs or just
 * invalidate.
 */
package com.evnelor.forestactivity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelor.forestactivity.R;

/**
 * ViewPager 的标签栏：每页一个标签(页标题)，点标签切换页面，指示条跟随页面滑动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * Holds the tab TextViews; child index equals page index, which onDraw and scrollToChild rely
	 * on.
	 */
	private final LinearLayout mTabsContainer;
	private final PageListener mPageListener = new PageListener();
	/**
	 * Receives pager events second-hand, since the pager's own listener slot is taken by
	 * mPageListener.
	 */
	private OnPageChangeListener mDelegatePageListener;
	private ViewPager mPager;
	private int mTabCount;
	/**
	 * Together with mCurrentPositionOffset, this is the page under the left edge and how far (0 to
	 * 1) the next page has slid in, as reported by the pager.
	 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	private final Paint mRectPaint = new Paint();
	private final Paint mDividerPaint = new Paint();

	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mTabPadding;
	private int mIndicatorPadding;
	/**
	 * Scrolling to a tab leaves it this many pixels from the left edge, except for the first tab
	 * at rest.
	 */
	private int mScrollOffset;
	private int mTabBackground;
	private boolean mShouldExpand;
	private boolean mTextAllCaps;
	private int mTabTextSize;
	private int mTabTextColor = 0xFF666666;
	private Typeface mTabTypeface;
	private int mTabTypefaceStyle = Typeface.BOLD;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container when the tabs are narrower than the strip.
		// setWillNotDraw(false) is needed, or onDraw would be skipped for this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, mIndicatorColor);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, mUnderlineColor);
		mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, mDividerColor);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight, dp(8));
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight, dp(2));
		mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding, dp(12));
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, dp(24));
		mIndicatorPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorPaddingLeftRight, 0);
		mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, dp(52));
		mTabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, 0);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, false);
		mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, true);
		a.recycle();
		// Text size is fixed at 14sp converted to pixels; no attribute overrides it.
		mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		mRectPaint.setAntiAlias(true);
		mDividerPaint.setStrokeWidth(dp(1));
	}

	/**
	 * Converts dp to whole pixels by truncation; for example, dp(8) at density 1.5 gives 12.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any listener already on the pager, so later listeners must go through
		// setOnPageChangeListener.
		pager.setOnPageChangeListener(mPageListener);
		// The adapter must already be set, because tab building reads its count and titles.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	/** 按 ViewPager 的页标题重建标签 */
	private void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		mTabCount = mPager.getAdapter().getCount();
		for (int i = 0; i < mTabCount; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = mPager.getAdapter().getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// With mShouldExpand, each tab gets weight 1 and zero width, so the tabs split the
			// width equally. Otherwise each tab is as wide as its text plus padding.
			mTabsContainer.addView(tab, mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Starts the indicator on the pager's current page rather than page 0.
		mCurrentPosition = mPager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabCount; i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// A zero resource id means no attribute was given, so the default background stays.
			if (mTabBackground != 0) {
				tab.setBackgroundResource(mTabBackground);
			}
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
			tab.setTypeface(mTabTypeface, mTabTypefaceStyle);
			tab.setTextColor(mTabTextColor);
			tab.setAllCaps(mTextAllCaps);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (mTabCount == 0) {
			return;
		}
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		// The margin is skipped only at the very start (page 0, no drag), so the row can rest at
		// scroll 0. For example, tab 2 at left 300 with scroll offset 52 scrolls to 248.
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || mTabCount == 0) {
			return;
		}
		int height = getHeight();
		// 指示条：当前标签与下一个标签之间按滑动比例插值
		mRectPaint.setColor(mIndicatorColor);
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Blends only while dragging toward a next tab that exists; on the last page the bar stays
		// put.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Linear blend: offset 0.25 from a tab at 0–100 toward one at 100–250 gives a bar from
			// 25 to 137.5.
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		// Indicator padding trims both ends, and the bar spans the bottom mIndicatorHeight pixels.
		canvas.drawRect(lineLeft + mIndicatorPadding, height - mIndicatorHeight, lineRight - mIndicatorPadding,
				height, mRectPaint);
		// 底线
		mRectPaint.setColor(mUnderlineColor);
		// The underline is drawn after the indicator, so where they overlap the underline lies on
		// top.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
		// 分隔线
		mDividerPaint.setColor(mDividerColor);
		// n tabs get n−1 dividers, one at each tab's right edge except the last tab's, inset by
		// mDividerPadding at the top and bottom.
		for (int i = 0; i < mTabCount - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			if (mTabCount > 0) {
				// The pixel offset is the fraction times the current tab's width, so the row
				// scrolls in step with the drag.
				scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling ends, the row aligns to the pager's current item with no partial
			// offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// 直接 setCurrentItem 时不一定有滑动回调，这里也让指示条落到选中的标签
			mCurrentPosition = position;
			mCurrentPositionOffset = 0f;
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}

	/** 各标签页宿主共用的样式：常规字体，灰色分隔线，指示条、底线和文字同为 mail_search_tab_bottom **/
	public void applyTabStyle() {
		int color = getResources().getColor(R.color.mail_search_tab_bottom);
		// A null typeface with NORMAL gives the default font in normal weight.
		setTypeface(null, Typeface.NORMAL);
		setDividerColor(Color.GRAY);
		setIndicatorHeight((int) getResources().getDimension(R.dimen.IndicatorHeight));
		setUnderlineColor(color);
		setIndicatorColor(color);
		setTextColor(color);
	}

	/**
	 * Stores the values and reapplies them to every existing tab; tabs built later pick them up
	 * through notifyDataSetChanged.
	 */
	public void setTypeface(Typeface typeface, int style) {
		mTabTypeface = typeface;
		mTabTypefaceStyle = style;
		updateTabStyles();
	}

	/**
	 * Draw-only settings just invalidate, and the next onDraw uses the new value.
	 */
	public void setDividerColor(int color) {
		mDividerColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		mIndicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		mUnderlineColor = color;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	public void setTextColor(int textColor) {
		mTabTextColor = textColor;
		updateTabStyles();
	}
}
