/*
 * Lets the user pick message recipients on two pager pages, one of whole groups and one of people
 * listed under their groups, then hands the choice back to the calling screen. Selection state is
 * mCheckMap, keyed by group id with a comma-joined list of child ids as each value. Both pages
 * report changes through CheckListener, and the search box edits the map directly; either way the
 * other page is re-notified and updateView rebuilds the chip bar and the three result strings.
 * Cached list JSON from SharedPreferences is shown first, then a POST refreshes the pages and the
 * cache. The OK button returns the strings without their trailing comma as RESULT_OK.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.adapter.SearchAdapter;
import com.evnelor.forestactivity.entity.MailListEntry;
import com.evnelor.forestactivity.entity.PositionEntry;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.fragment.ComNotifySelectGroupFragment;
import com.evnelor.forestactivity.fragment.ComNotifySelectTypeFragment;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.ui.PagerSlidingTabStrip;
import com.evnelor.forestactivity.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收件人选择
 */
public class ComNotifySelectorActivity extends Activity {

	private ComNotifySelectGroupFragment mSelectAllView;
	private ComNotifySelectTypeFragment mSelectTypeView;
	private Context mContext;
	private ArrayList<View> listViews;
	private PagerSlidingTabStrip mPagerTabStrip;
	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;
	private int mCurPos;
	private LinearLayout mBottonView;
	private TextView mOkBtn;
	private LeProgressDialog mProgressDialog;
	private static final String MAIL_LIST_NO = "MAIL_LIST_NO";
    private static final String CONTENT = "CONTENT";
    
	private SharedPreferences mSharedPreferences;
	private final int[] mFragmentTitles = { R.string.alphabetical_order,
			R.string.organization_order };
	/**
	 * Group id to comma-joined child ids, e.g. "g1" -> "5,9"; an empty map disables the OK button.
	 */
	private HashMap<String, String> mCheckMap = new HashMap<String, String>();
	/**
	 * Picks how updateView draws chips: true gives one chip per group, false one chip per person.
	 */
	private boolean isGroup = false;
	/**
	 * receiveIds, departmentIds and checkName are rebuilt by updateView, each entry followed by a
	 * comma.
	 */
	private String receiveIds;
	/**
	 * Child id to person name, filled by initSearchView and read when drawing person chips.
	 */
	private HashMap<String, String> mChildkMap = new HashMap<String, String>();
    /**
     * Group id to group name, read when drawing group chips.
     */
    private HashMap<String, String> mGroupMap = new HashMap<String, String>();
    private String checkName;
    
	private String  departmentIds ;
    private AutoCompleteTextView mSearchView;
    private SearchAdapter searchAdapter;
    private String[] names;
    
    /**
     * positionList and infoList run in parallel, so index i in one describes the same person as
     * index i in the other.
     */
    private  List<PositionEntry>  positionList = new ArrayList<PositionEntry>();
    private  List<MailListEntry> infoList = new ArrayList<MailListEntry>();
	/**
	 * Takes over the reporting page's map itself, pushes it to the other page so both show the
	 * same checks, then redraws the chips.
	 */
	private CheckListener checkListener = new CheckListener() {

		@Override
		public void onChecked(HashMap<String, String> checkMap,
				boolean isGroup) {
			ComNotifySelectorActivity.this.isGroup = isGroup;
			mCheckMap = checkMap;
			System.out.println("fffffffffffffffff");
			if (isGroup) {
				mSelectTypeView.notifyListData(checkMap);
			} else {
				mSelectAllView.notifyListData(checkMap);
			}
			updateView();
		}
	};
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * Layout is set up before loadData because loadData fills the two pages and the search adapter
	 * created here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.com_notify_new_select);

		mContext = this;

		mSharedPreferences = mContext.getSharedPreferences(MAIL_LIST_NO, Context.MODE_PRIVATE);

		initResource();
		loadData();
	}

	private void initResource() {

		TextView title = (TextView) findViewById(R.id.action_bar_title_text);

		title.setText(R.string.select_people);
		TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
		
		backBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						finish();
					}
				});

		
		mSearchView = (AutoCompleteTextView) findViewById(R.id.info_search_edite_text);

		// Suggestions appear after one typed character.
		mSearchView.setThreshold(1);

		mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				 // Moves to the per-person page; if the page actually changes, onPageSelected also
				 // redraws in person mode.
				 mViewPager.setCurrentItem(1);
				 int pos = -1; 
				 // A suggestion is matched back by name, not by its position in the filtered
				 // dropdown; if two people share a name, the last match wins.
				 for ( int i= 0 ;  i < infoList.size() ; i++){
					 if (searchAdapter.getItem(position).equals(infoList.get(i).getName())){
						   pos = i;
					 }
				 } 
				 PositionEntry positionEntry  = positionList.get(pos);
				 int groupPosition = positionEntry.getGroupPosition();
				 int childPosition =  positionEntry.getChildPosition();
				 String name = mSelectTypeView.getChildJson().get(groupPosition).get(childPosition).getName();
				 
				 String  idchild  =  mSelectTypeView.getChildJson().get(groupPosition).get(childPosition).getId();
				 
				 
				 
				 // Toggles the person: checking appends the id to the group's list, e.g. "5" plus
				 // id 9 gives "5,9"; unchecking removes it, and a group left with no ids loses its
				 // key.
				 if(!mSelectTypeView.getChildJson().get(groupPosition).get(childPosition).isChecked()){
					 mSelectTypeView.getChildJson().get(groupPosition).get(childPosition).setChecked(true);
					 
					 if (mCheckMap.containsKey(mSelectTypeView.getGroup().get(groupPosition).getGroupId())) {
						 
						 idchild  = mCheckMap.get(mSelectTypeView.getGroup().get(groupPosition).getGroupId()) + "," +
								 mSelectTypeView.getChildJson().get(groupPosition).get(childPosition).getId();
					 } else {
						 idchild  = mSelectTypeView.getChildJson().get(groupPosition).get(childPosition).getId();
						 
					 }
					 
					 
					 mCheckMap.put(mSelectTypeView.getGroup().get(groupPosition).getGroupId(),
							 idchild);
				 }  else {
					 mSelectTypeView.getChildJson().get(groupPosition).get(childPosition).setChecked(false);
					 List<String> tempList = Arrays
								.asList(convertStrToArray(mCheckMap
										.get(mSelectTypeView.getGroup().get(groupPosition)
												.getGroupId())));
					 System.out.println(tempList);
					// "5,9" minus 9 becomes "5" through listToString; a single-id list means the
					// person was the group's only pick.
					if (tempList.size() > 1) {

						idchild = listToString(tempList, idchild, ",");
						mCheckMap.put(mSelectTypeView.getGroup().get(groupPosition)
								.getGroupId(), idchild);
					} else {
						mCheckMap.remove(mSelectTypeView.getGroup().get(groupPosition)
									.getGroupId());
					}
					receiveIds = receiveIds.replace(idchild+",", "");
					checkName = receiveIds.replace(name+",", "");
				 }
				 Log.i("aaaaa",mBottonView.getChildCount()+"");
		    // A search pick is a single person, so chips are redrawn per person and both pages are
		    // refreshed from the same map.
		    isGroup = false;
			mSelectTypeView.notifyListData(mCheckMap);
			mSelectAllView.notifyListData(mCheckMap);
			updateView();
			 closedInput();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.viewpager_strip);

		listViews = new ArrayList<View>();

		mSelectAllView = new ComNotifySelectGroupFragment(mContext);
		mSelectTypeView = new ComNotifySelectTypeFragment(mContext);

		listViews.add(mSelectAllView);
		listViews.add(mSelectTypeView);
		mSelectAllView.setListener(checkListener);
		mSelectTypeView.setListener(checkListener);

		mAdapter = new MyPagerAdapter(listViews);
		mViewPager.setAdapter(mAdapter);

		mPagerTabStrip.setViewPager(mViewPager);
		mPagerTabStrip.setOnPageChangeListener(mAdapter);

		mPagerTabStrip.applyTabStyle();
		mViewPager.setCurrentItem(mCurPos);
		mBottonView = (LinearLayout) findViewById(R.id.com_select_view);
		mOkBtn = (TextView) findViewById(R.id.info_select_ok);
		
		// Starts with a count of zero and disabled until something is checked.
		mOkBtn.setText(Utils.getMainString(mContext,
				R.plurals.select_confirm_list, 0));
		mOkBtn.setEnabled(false);
		
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Intent aintent = new Intent(ComNotifySelectorActivity.this, ComNotifyNewActivity.class);
				// Each string drops its trailing comma, so "5,9," is sent as "5,9".
				aintent.putExtra("receiveIds", receiveIds.substring(0, receiveIds.length()-1));
				aintent.putExtra("departmentIds", departmentIds.substring(0, departmentIds.length()-1));
				aintent.putExtra("checkName", checkName.substring(0, checkName.length()-1));
				ComNotifySelectorActivity.this.setResult(Activity.RESULT_OK, aintent);
				finish();
			}
		});

	}

	
	/**
	 * Joins every entry not equal to id, putting the separator only between kept entries, e.g.
	 * ["5","9","12"] without "9" gives "5,12"; a null separator joins with nothing, a null list
	 * returns null, and all copies of id are dropped.
	 */
	public static String listToString(List<String> list, String id, String separator) {
		
		if (list != null) {
			StringBuilder result = new StringBuilder();
			boolean first = false;
			for (String childIds : list) {
				if (!childIds.equals(id)) {
					if (first) {
						result.append(separator == null ? "" : separator);
					} else {
						first = true;
					}
					result.append(childIds.toString());
				}
			}
			return result.toString();
		}
		return null;
	}
	
	/**
	 * Hides the keyboard and empties the box so the dropdown closes after a pick.
	 */
	private void closedInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mSearchView.clearFocus();
		mSearchView.setText("");
	}

	/**
	 * Flattens the grouped children into one list for the search box, recording each entry's group
	 * and child index in positionList at the same index so a search hit can be mapped back; also
	 * puts each group's and person's name in mGroupMap and mChildkMap, so the cached lists shown
	 * before the answer name their chips.
	 */
	private void initSearchView() {
		
		infoList.clear();
		positionList.clear();
		for (int i = 0 ; i  < mSelectTypeView.getGroup().size() ; i++){
			  mGroupMap.put(mSelectTypeView.getGroup().get(i).getGroupId(), mSelectTypeView.getGroup().get(i).getGroupName());
			  for (int j = 0 ; j < mSelectTypeView.getChildJson().get(i).size()  ; j++){
				  mChildkMap.put(mSelectTypeView.getChildJson().get(i).get(j).getId(), mSelectTypeView.getChildJson().get(i).get(j).getName());
				  infoList.add(mSelectTypeView.getChildJson().get(i).get(j));
				  PositionEntry position = new PositionEntry();
				  position.setChildPosition(j);
				  position.setGroupPosition(i);
				  positionList.add(position);
			  }
			  
		}

		// Dropdown labels, in the same order as infoList.
		names =  new String[infoList.size()];
		for (int m = 0 ; m < infoList.size() ; m++){ 
			names[m] = infoList.get(m).getName();
		}
		
		searchAdapter = new SearchAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,0,0,names, -1);
		mSearchView.setAdapter(searchAdapter);
    }
	
	/**
	 * Rebuilds everything shown from mCheckMap. In person mode {"g1":"5,9"} gives two chips with
	 * the names of 5 and 9, receiveIds "5,9," and departmentIds "g1,"; in group mode the same map
	 * gives one chip with g1's name. Chip order follows HashMap iteration, which is not sorted.
	 */
	private void updateView() {

		if (mCheckMap.size() > 0) {
			mOkBtn.setEnabled(true);
		} else {
			mOkBtn.setEnabled(false);
		}
		 // Cleared first because every value is appended afresh below, and getTextView appends to
		 // checkName.
		 receiveIds = "";
		 departmentIds= "";
		 checkName = "";
		mBottonView.removeAllViews();
		if (isGroup) {
			for (String key : mCheckMap.keySet()) {
				mBottonView.addView(getTextView(mGroupMap.get(key)));
				receiveIds += mCheckMap.get(key) + "," ;
				departmentIds += key + "," ;
			}
		} else {
			for (String key : mCheckMap.keySet()) {
				List<String> tempList = Arrays
						.asList(convertStrToArray(mCheckMap.get(key)));
				for (int i = 0; i < tempList.size(); i++) {
					Log.i("aaaa",mChildkMap+" , " + mChildkMap.get(tempList.get(i)));
					mBottonView.addView(getTextView(mChildkMap.get(tempList
							.get(i))));
				}
				receiveIds += mCheckMap.get(key) + "," ;
				departmentIds += key + "," ;
			}
		}
		// The button's plural text counts chips, which means people in person mode and groups in
		// group mode.
		mOkBtn.setText(Utils.getMainString(mContext,
				R.plurals.select_confirm_list, mBottonView.getChildCount()));

	}

	/**
	 * String.split drops trailing empty strings, so "5,9," also yields ["5","9"].
	 */
	private String[] convertStrToArray(String str) {
		return str.split(",");
	}
	
	/**
	 * Builds the same chip as getTextView, but also appends the id to receiveIds besides appending
	 * the name to checkName.
	 */
	private View getTextViewSearch(String str, String id) {
		receiveIds += id + "," ;
		checkName += str + "," ;
		TextView textView = new TextView(mContext) ;
		textView.setText(str);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setSingleLine(true);
		textView.setBackgroundResource(R.drawable.holder_bg_white);
		int maigin = (int)getResources().getDimension(R.dimen.com_select_new_text_maigin);
		textView.setPadding(maigin, maigin, maigin, maigin);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(maigin, maigin, maigin, maigin);
		textView.setLayoutParams(lp);
		return textView;
	}
	
	/**
	 * Every chip drawn adds its name to checkName, so the name list builds up as a side effect of
	 * drawing.
	 */
	private View getTextView(String str) {
		
		     checkName += str + "," ;
		TextView textView = new TextView(mContext) ;
		textView.setText(str);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setSingleLine(true);
		textView.setBackgroundResource(R.drawable.holder_bg_white);
		int maigin = (int)getResources().getDimension(R.dimen.com_select_new_text_maigin);
		textView.setPadding(maigin, maigin, maigin, maigin);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(maigin, maigin, maigin, maigin);
		textView.setLayoutParams(lp);
		return textView;
	}

	/**
	 * The cached JSON fills the pages at once; the spinner then covers the network refresh.
	 */
	private void loadData() {

		if (!TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, "")))
		{
			mSelectAllView.setJsonData(mSharedPreferences.getString(CONTENT,
					""));
			mSelectTypeView.setJsonData(mSharedPreferences.getString(CONTENT,
					""));
			initSearchView();
		}

		setProgressDialog(true);

		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("bydepartment", "1");
		
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.MAIL_LIST_URL,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

						// Both pages parse the same response, and commit writes it to the cache
						// synchronously before the spinner closes.
						mSelectAllView.setJsonData(responseInfo.result);
						mSelectTypeView.setJsonData(responseInfo.result);

						SharedPreferences.Editor mEdit = mSharedPreferences
								.edit();
						mEdit.putString(CONTENT, responseInfo.result);
						mEdit.commit();

						setProgressDialog(false);
						// The maps are cleared before initSearchView refills them so ids missing
						// from the newest response do not linger.
						mGroupMap.clear();
						mChildkMap.clear();
						initSearchView();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {

						// On failure only the spinner and a toast change, so any cached list stays
						// on screen.
						setProgressDialog(false);
						Toast.makeText(mContext.getApplicationContext(),
								R.string.loading_fail, Toast.LENGTH_LONG)
								.show();
					}

				});
	}

	/**
	 * Any open dialog is dismissed before a new one is made, so at most one is held; a null dialog
	 * from the factory is skipped.
	 */
	private void setProgressDialog(boolean show) {

		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		mProgressDialog = null;

		if (show) {
			mProgressDialog = LeProgressDialog.getProgressDialog(mContext,
					R.string.loading, true);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Serves the two prebuilt page views and also listens for page changes through the tab strip.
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

		/**
		 * The view is added to the pager and returned as its own key, which is why
		 * isViewFromObject compares identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Title comes from mFragmentTitles by position; both branches read it the same way.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String title;

			if (position == 0) {
				title = getString(mFragmentTitles[position]);
			} else {
				title = getString(mFragmentTitles[position]);
			}
			return title;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Page 0 switches to group chips and page 1 to person chips, redrawing from the shared map
		 * each time.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				isGroup = true;
				updateView();
				break;
			case 1:
				isGroup = false;
				updateView();
				break;

			}
		}

	}

	/**
	 * Pages call this with their whole check map; isGroupId tells which page sent it.
	 */
	public interface CheckListener {
		public void onChecked(HashMap<String, String> checkMap,
				boolean isGroupId);
	}

}
