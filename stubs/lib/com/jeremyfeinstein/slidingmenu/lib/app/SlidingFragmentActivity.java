// 代替 SlidingMenu 库的 SlidingFragmentActivity：setContentView 的内容放进 SlidingMenu，菜单由 setBehindContentView 给出
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		getSlidingMenu().setContent(view);
		super.setContentView(getSlidingMenu());
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}
}
