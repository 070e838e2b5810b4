/*
 * Draws a drawable stretched to the view's bounds and rotated by a set angle about the view's
 * centre. Nothing is drawn until setRotatDrawableResource supplies both.
 */
package com.evnelor.forestactivity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页表盘指针：按角度旋转绘制图片
 */
public class RotatView extends View {
	private Drawable drawable;
	private float angle;

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotatDrawableResource(int resId, float angle) {
		drawable = getResources().getDrawable(resId);
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable == null) {
			return;
		}
		drawable.setBounds(0, 0, getWidth(), getHeight());
		canvas.save();
		// Positive degrees turn clockwise, and restore undoes the rotation so that later drawing
		// is unaffected.
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		drawable.draw(canvas);
		canvas.restore();
	}
}
