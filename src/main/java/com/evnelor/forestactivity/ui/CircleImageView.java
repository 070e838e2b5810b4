/*
 * Draws the image clipped to the largest circle centred in the view, then optionally strokes a
 * ring over its edge. Border width and colour are read once from styled attributes in the
 * constructor; by default there is no border and the colour is white.
 */
package com.evnelor.forestactivity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnelor.forestactivity.R;

/**
 * 圆形图片：按控件内切圆裁剪图片，可加边框(border_width、border_color)
 */
public class CircleImageView extends ImageView {
	private final Path mPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is the smaller half-side: for example, a 200x120 view gives centre (100,60)
		// and r 60.
		float r = Math.min(cx, cy);
		mPath.reset();
		mPath.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// A stroke is centred on its path, so insetting by half the width keeps the whole ring
			// inside the clip circle; r 60 with width 4 draws at 58.
			canvas.drawCircle(cx, cy, r - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
