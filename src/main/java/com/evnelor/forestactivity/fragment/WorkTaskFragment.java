/*
 * Builds the work-task screen. Back returns MainActivity to the home fragment, the new button
 * opens the task-creation activity, and a two-page ViewPager shows tasks received and tasks sent.
 * Both pages load their data once here, as the views are created; this fragment has no onResume
 * reload. The strip forwards page selection to a listener that switches the sliding menu's touch
 * mode.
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
import com.evnelor.forestactivity.WorkTaskNewActivity;
import com.evnelor.forestactivity.ui.PagerSlidingTabStrip;
import com.evnelor.forestactivity.ui.ViewPagerAdapter;

/**
 * 工作任务：两页，交给我的任务和我发出的任务
 */
public class WorkTaskFragment extends Fragment {

	/**
	 * Index 0 reuses the notice screen's "received" title string. The order must match the View
	 * array passed to the adapter.
	 */
	private final int[] mFragmentTitles = { R.string.com_notify_my_get,
			R.string.work_my_send_title };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Final so that the click and page listeners below can use it.
		final MainActivity mainActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.more_fragment, null);
		((TextView) view.findViewById(R.id.action_bar_title_text))
				.setText(R.string.person_sliding_list_task);
		view.findViewById(R.id.action_bar_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						mainActivity.switchContent(new HomeFragment());
					}
				});
		view.findViewById(R.id.action_bar_new).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), WorkTaskNewActivity.class));
					}
				});

		// 页面不会自行加载，需在此调用loadData
		WorkTastMyGetFragment mGetView = new WorkTastMyGetFragment(getActivity());
		WorkTastMySendFragment mSendView = new WorkTastMySendFragment(getActivity());
		// Loading starts before the views are handed to the pager.
		mGetView.loadData();
		mSendView.loadData();

		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		PagerSlidingTabStrip mPagerTabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.viewpager_strip);
		mViewPager.setAdapter(new ViewPagerAdapter(new View[] { mGetView, mSendView }, new CharSequence[] {
				getString(mFragmentTitles[0]), getString(mFragmentTitles[1]) }));
		mPagerTabStrip.setViewPager(mViewPager);
		mPagerTabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 第一页可从屏幕任意处滑出菜单，其余页只在边缘滑出
				mainActivity.getSlidingMenu().setTouchModeAbove(position == 0 ? 1 : 0);
			}
		});
		mPagerTabStrip.applyTabStyle();
		return view;
	}
}
