/*
 * RotatView subclass whose one-argument setRotatDrawableResource always forwards the resource with
 * 0 as the second argument.
 */
package com.evnelor.forestactivity.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页表盘底图：不旋转的RotatView
 */
public class RotatView1 extends RotatView {

	public RotatView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotatDrawableResource(int resId) {
		setRotatDrawableResource(resId, 0);
	}
}
