/*
 * Hosts the contacts screen as a support Fragment: a ViewPager with a MailListNoCompairFragment
 * page at index 0 and a MailListCompairFragment page at index 1, a tab strip, a back button to
 * HomeFragment and an AutoCompleteTextView search. The department page gets a reference to this
 * fragment through setFragment. When initSearchView is called, it copies that page's grouped
 * contacts into infoList and names for the search adapter. A picked suggestion is matched back to
 * its entry by name and opens MailListDetailActivity. Selecting a page changes how the sliding
 * menu responds to touch.
 */
package com.evnelor.forestactivity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.evnelor.forestactivity.MailListDetailActivity;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.adapter.SearchAdapter;
import com.evnelor.forestactivity.entity.MailListEntry;
import com.evnelor.forestactivity.ui.PagerSlidingTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 通讯录联系人
 *
 */
public class MailListFragment extends Fragment {

	private ViewPager mViewPager;
	private ArrayList<View> listViews;
	private MyPagerAdapter mAdapter;

	/**
	 * Tab titles indexed by page position; getPageTitle indexes it directly, so it needs one entry
	 * per page in listViews.
	 */
	private final int[] mFragmentTitles = { R.string.zuzhi_order,
			R.string.zimu_order };

	private PagerSlidingTabStrip mPagerTabStrip;
	private MailListCompairFragment mCompairView;
	private MailListNoCompairFragment mNoCompairView;
	private MainActivity mainActivity;
	/**
	 * Never assigned in the shown code, so the pager starts on page 0.
	 */
	private int mCurPos;
	
	
	private SearchAdapter searchAdapter;
	private AutoCompleteTextView mSearchView;
	private String[] names;
	/**
	 * Contacts backing the search suggestions, in the same order as names.
	 */
	private List<MailListEntry> infoList = new ArrayList<MailListEntry>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast throws ClassCastException unless the host is MainActivity; onPageSelected
		// relies on this reference.
		mainActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.com_mail_list_fragment, null);
		
		TextView backBtn = (TextView) view.findViewById(R.id.action_bar_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back button only switches content when the fragment is attached to a
				// MainActivity.
				Fragment defaltFragment = new HomeFragment();
				if (getActivity() != null) {
					if (getActivity() instanceof MainActivity) {
						MainActivity fca = (MainActivity) getActivity();
						fca.switchContent(defaltFragment);
					}
				}
			}
		});
		
		mSearchView = (AutoCompleteTextView) view.findViewById(R.id.info_search_edite_text);
		// Suggestions start after the first typed character.
		mSearchView.setThreshold(1);
		mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The name of the chosen suggestion is compared with every entry, so with
				// duplicate names the last match wins; with no match pos stays -1 and infoList.get
				// throws.
				int pos = -1;
				for (int i = 0; i < infoList.size(); i++) {
					if (searchAdapter.getItem(position).equals(infoList.get(i).getName())) {
						pos = i;
					}
				}
				MailListEntry mComNotifyEntry = infoList.get(pos);
				Intent intent = new Intent();
				intent.putExtra("NAME", mComNotifyEntry.getName());
				intent.putExtra("DEPATMENT", mComNotifyEntry.getDepartment_name_list());
				intent.putExtra("PRISE", mComNotifyEntry.getEnterprise_id());
				intent.putExtra("PHONE", mComNotifyEntry.getPhone());
				intent.putExtra("ROLE", mComNotifyEntry.getRole());
				intent.putExtra("RECEIVEID", mComNotifyEntry.getId());
				intent.setClass(getActivity(), MailListDetailActivity.class);
				// The keyboard is hidden and the search text cleared before the detail screen
				// opens.
				closedInput();
				getActivity().startActivity(intent);
			}
		});
		
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mPagerTabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.viewpager_strip);
		
		listViews = new ArrayList<View>();
		// Both pages are built anew on each onCreateView; MailListCompairFragment starts its load
		// in its own constructor.
		mCompairView = new MailListCompairFragment(getActivity());
		mNoCompairView = new MailListNoCompairFragment(getActivity());
		// Order of adding fixes the page index: the department page is 0 and the sorted list is 1.
		listViews.add(mNoCompairView);
		listViews.add(mCompairView);
		
		mNoCompairView.setFragment(this);
		mAdapter = new MyPagerAdapter(listViews);
		mViewPager.setAdapter(mAdapter);
		mPagerTabStrip.setViewPager(mViewPager);
		mPagerTabStrip.setOnPageChangeListener(mAdapter);
		mPagerTabStrip.applyTabStyle();
		mViewPager.setCurrentItem(mCurPos);
		
		return view;
	}

	/**
	 * Pager adapter over a fixed list of views: each view is its own key, so instantiateItem adds
	 * and returns it, destroyItem removes it and isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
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
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns null, so the adapter saves no state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Both branches do the same lookup in mFragmentTitles.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			if (position == 0) {
				title = getString(mFragmentTitles[position]);
			} else {
				title = getString(mFragmentTitles[position]);
			}
			return title;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Page 0 uses full-screen touch mode, so the sliding menu opens from a swipe anywhere.
		 * Other pages use margin mode, so swipes away from the edge reach the pager.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mainActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			default:
				mainActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;
			}
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Needs an attached activity, since getActivity supplies the input method service.
	 */
	private void closedInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);							
		inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mSearchView.clearFocus();
		mSearchView.setText("");
	}
	
	/**
	 * Fills the search suggestions with the contacts of the department view.
	 */
	public void initSearchView() {
		// Clearing first keeps repeated calls from duplicating entries. The loop walks
		// group.size() groups of getChildJson(), so that list needs at least as many groups.
		infoList.clear();
		for (int i = 0; i < mNoCompairView.group.size(); i++) {
			for (int j = 0; j < mNoCompairView.getChildJson().get(i).size(); j++) {
				infoList.add(mNoCompairView.getChildJson().get(i).get(j));
			}
		}
		
		names = new String[infoList.size()];
		
		for (int m = 0; m < infoList.size(); m++) {
			names[m] = infoList.get(m).getName();
		}
		
		// A new adapter is built on every call, so suggestions show the latest names array.
		searchAdapter = new SearchAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, 0, 0, names, -1);
		mSearchView.setAdapter(searchAdapter);
	}
}
