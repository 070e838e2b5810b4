package com.evnelor.forestactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnelor.forestactivity.fragment.HomeFragment;
import com.evnelor.forestactivity.fragment.MyGuijiFragment;
import com.evnelor.forestactivity.fragment.WorkQingjiaFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 主界面：侧滑菜单 + 内容区，启动时显示首页
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
	/** 当前内容是否为首页 **/
	public boolean isHome = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.responsive_content_frame);
		setBehindContentView(R.layout.menu_frame);
		View menu = getLayoutInflater().inflate(R.layout.sliding_list, null);
		((ViewGroup) findViewById(R.id.menu_frame)).addView(menu);
		SharedPreferences sp = getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
		((TextView) menu.findViewById(R.id.sliding_list_name)).setText(sp.getString("LOGIN_NAME", ""));
		((TextView) menu.findViewById(R.id.sliding_list_des)).setText(sp.getString("BUMEN", ""));
		menu.findViewById(R.id.sliding_list_guiji).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_qingjia).setOnClickListener(this);
		switchContent(new HomeFragment());
	}

	/** 切换内容区的Fragment并收起菜单 **/
	public void switchContent(Fragment fragment) {
		isHome = false;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sliding_list_guiji:
			switchContent(new MyGuijiFragment());
			break;
		case R.id.sliding_list_qingjia:
			switchContent(new WorkQingjiaFragment());
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isHome) {
			super.onBackPressed();
		} else {
			switchContent(new HomeFragment());
		}
	}
}
