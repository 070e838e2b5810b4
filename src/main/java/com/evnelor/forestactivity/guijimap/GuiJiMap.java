/*
 * Shows a patrol track. It copies the on-duty time and distance text from the launching intent
 * into two labels, then builds a point list from the intent's serialized list and passes it to the
 * map view's setTrack.
 */
package com.evnelor.forestactivity.guijimap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.GuijiPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹地图：显示当天的在岗时间、巡护距离和轨迹
 */
public class GuiJiMap extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		((TextView) findViewById(R.id.action_bar_title_text)).setText(R.string.people_guiji);
		findViewById(R.id.action_bar_new).setVisibility(View.INVISIBLE);
		findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.zaigangyouxiaoshijian)).setText(getIntent().getStringExtra("shijian"));
		((TextView) findViewById(R.id.wanchenglvtx)).setText(getIntent().getStringExtra("juli"));
		// 轨迹点按先后顺序连成一条线
		List<LatLng> points = new ArrayList<LatLng>();
		// The "list" extra must be present and must be an ArrayList of GuijiPoint. Iterating a
		// missing extra throws, and the cast is unchecked, hence the suppressed warning.
		for (GuijiPoint p : (ArrayList<GuijiPoint>) getIntent().getSerializableExtra("list")) {
			points.add(new LatLng(p.getWeidu(), p.getJingdu()));
		}
		((MapView) findViewById(R.id.baiduMapView)).setTrack(points);
	}
}
