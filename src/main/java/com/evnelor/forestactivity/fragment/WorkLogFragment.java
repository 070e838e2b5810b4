package com.evnelor.forestactivity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.WorkLogNewActivity;
import com.evnelor.forestactivity.ui.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作日志：日志、周报、月报三页
 */
public class WorkLogFragment extends Fragment {

	private final int[] mFragmentTitles = { R.string.work_daylog,
			R.string.work_weeklog, R.string.work_monthlog };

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
		List<View> listViews = new ArrayList<View>();
		listViews.add(new WorkDayLogFragment(getActivity()));
		listViews.add(new WorkWeekLogFragment(getActivity()));
		listViews.add(new WorkMonthLogFragment(getActivity()));

		MyPagerAdapter mAdapter = new MyPagerAdapter(listViews);
		mViewPager.setAdapter(mAdapter);
		mPagerTabStrip.setTypeface(null, Typeface.NORMAL);
		mPagerTabStrip.setViewPager(mViewPager);
		mPagerTabStrip.setOnPageChangeListener(mAdapter);
		mPagerTabStrip.setDividerColor(Color.GRAY);
		mPagerTabStrip.setIndicatorHeight((int) getResources().getDimension(
				R.dimen.IndicatorHeight));
		mPagerTabStrip.setUnderlineColor(getResources().getColor(
				R.color.mail_search_tab_bottom));
		mPagerTabStrip.setIndicatorColor(getResources().getColor(
				R.color.mail_search_tab_bottom));
		mPagerTabStrip.setTextColor(getResources().getColor(
				R.color.mail_search_tab_bottom));
		return view;
	}

	public class MyPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		private List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(mFragmentTitles[position]);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// 第一页可从屏幕任意处滑出菜单，其余页只在边缘滑出
			mainActivity.getSlidingMenu().setTouchModeAbove(position == 0 ? 1 : 0);
		}
	}
}
