// 代替百度地图 SDK 的 MapView：平面视图，不画底图，只把给定的轨迹点按比例画成一条线
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController mController = new MapController();
	private final List<LatLng> mTrack = new ArrayList<LatLng>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundColor(0xFFEDEBE4);
		}
		mPaint.setColor(Color.BLUE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public MapController getController() {
		return mController;
	}

	/** 设置要画的轨迹（按先后顺序的点） */
	public void setTrack(List<LatLng> points) {
		mTrack.clear();
		mTrack.addAll(points);
		invalidate();
	}

	public List<LatLng> getTrack() {
		return new ArrayList<LatLng>(mTrack);
	}

	// 平面视图没有要暂停或释放的渲染
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mTrack.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTrack.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : mTrack) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		float pad = mPaint.getStrokeWidth() * 4;
		float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
		// 经纬度同一比例，轨迹居中
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		double scale = span > 0 ? Math.min(w, h) / span : 0;
		float x0 = pad + (float) (w - (maxLng - minLng) * scale) / 2;
		float y0 = pad + (float) (h + (maxLat - minLat) * scale) / 2;
		Path path = new Path();
		for (int i = 0; i < mTrack.size(); i++) {
			LatLng p = mTrack.get(i);
			float x = x0 + (float) ((p.longitude - minLng) * scale);
			float y = y0 - (float) ((p.latitude - minLat) * scale);
			if (i == 0) {
				path.moveTo(x, y);
			}
			path.lineTo(x, y);
		}
		canvas.drawPath(path, mPaint);
	}
}
