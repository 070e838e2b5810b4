/*
 * Passes the parent's width spec through unchanged but replaces the height limit.
 */
package com.evnelor.forestactivity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度撑开到放下全部格子，可放在ScrollView中
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within the bits MeasureSpec allows, since the top two
		// bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
