/*
 * Builds the company-notice screen. Its action bar has a back button that returns MainActivity to
 * the home fragment and a new button that opens the compose activity, and below it a ViewPager
 * holds two list views with a tab strip. The two pages are plain Views created in onCreateView and
 * kept in fields, so onResume can reload both whenever the fragment comes back.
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

import com.evnelor.forestactivity.ComNotifyNewActivity;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.ui.PagerSlidingTabStrip;
import com.evnelor.forestactivity.ui.ViewPagerAdapter;

/**
 * 公司通知：收到的、发出的两页，右上角新建通知
 */
public class NoticeFragment extends Fragment {

	/**
	 * Title order must match the pages array below: index 0 titles the received page and index 1
	 * the sent page.
	 */
	private final int[] mFragmentTitles = { R.string.com_notify_my_get,
			R.string.com_notify_my_send };
	private ComNotifyMyGetFragment mGetView;
	private ComNotifyMySendFragment mSendView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notice_fragment, null);
		((TextView) view.findViewById(R.id.action_bar_title_text)).setText(R.string.notice_main_title);
		view.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked so that the click does nothing, rather than failing the cast, when the
				// host is another activity.
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).switchContent(new HomeFragment());
				}
			}
		});
		view.findViewById(R.id.action_bar_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ComNotifyNewActivity.class));
			}
		});

		// Both fields must be set here, because onResume runs after onCreateView and calls
		// loadData on each.
		mGetView = new ComNotifyMyGetFragment(getActivity());
		mSendView = new ComNotifyMySendFragment(getActivity());
		final View[] pages = { mGetView, mSendView };
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter(pages, new CharSequence[] {
				getString(mFragmentTitles[0]), getString(mFragmentTitles[1]) }));
		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.viewpager_strip);
		tabStrip.setViewPager(viewPager);
		tabStrip.applyTabStyle();
		return view;
	}

	// 每次回到本页(含看完详情、发完通知)都重新加载两页
	@Override
	public void onResume() {
		super.onResume();
		mGetView.loadData();
		mSendView.loadData();
	}
}
