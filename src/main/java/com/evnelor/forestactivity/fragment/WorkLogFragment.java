/*
 * Builds the work-log screen: an action bar whose back button returns to the home fragment and
 * whose new button opens the new-log activity, plus a three-page ViewPager (day, week, month)
 * driven by a tab strip. The strip owns the pager's page-change listener and forwards events to
 * the listener set here. That listener switches the host's sliding-menu touch mode by page. The
 * host is cast to MainActivity once and kept in a field for both callbacks.
 */
package com.evnelor.forestactivity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.WorkLogNewActivity;
import com.evnelor.forestactivity.ui.PagerSlidingTabStrip;
import com.evnelor.forestactivity.ui.ViewPagerAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 工作日志：日志、周报、月报三页
 */
public class WorkLogFragment extends Fragment {

	private final int[] mFragmentTitles = { R.string.work_daylog,
			R.string.work_weeklog, R.string.work_monthlog };

	/**
	 * Set in onCreateView; the cast fails if the fragment is placed in any other activity.
	 */
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.log_fragment, null);
		((TextView) view.findViewById(R.id.action_bar_title_text)).setText(R.string.person_sliding_list_log);

		view.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mainActivity.switchContent(new HomeFragment());
			}
		});
		view.findViewById(R.id.action_bar_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WorkLogNewActivity.class));
			}
		});

		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		PagerSlidingTabStrip mPagerTabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.viewpager_strip);
		// Built without any explicit load call; this order must match mFragmentTitles.
		View[] pages = { new WorkDayLogFragment(getActivity()),
				new WorkWeekLogFragment(getActivity()), new WorkMonthLogFragment(getActivity()) };
		mViewPager.setAdapter(new ViewPagerAdapter(pages, new CharSequence[] {
				getString(mFragmentTitles[0]), getString(mFragmentTitles[1]), getString(mFragmentTitles[2]) }));
		mPagerTabStrip.setViewPager(mViewPager);
		// Set on the strip rather than on the pager, because setViewPager already put the strip's
		// own listener on the pager, and the strip forwards each event here.
		mPagerTabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 第一页可从屏幕任意处滑出菜单，其余页只在边缘滑出
				mainActivity.getSlidingMenu().setTouchModeAbove(position == 0 ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_MARGIN);
			}
		});
		mPagerTabStrip.applyTabStyle();
		return view;
	}
}
