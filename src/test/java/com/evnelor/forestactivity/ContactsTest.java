/*
 * Robolectric tests for the contacts screen, reached from MainActivity after ServerTestBase's
 * login. They check the by-department and by-name pages, the search drop-down, the detail screen's
 * dial and task buttons, and the cache-then-refresh order. They also check the expired-session and
 * failed-refresh outcomes of a pull. Helpers turn list adapters into strings and simulate a pull.
 * Waits use ServerTestBase's waitFor, since replies arrive on background threads.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelor.forestactivity.entity.MailListEntry;
import com.evnelor.forestactivity.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Contacts: the by-department and by-name pages, search, a contact's detail. */
public class ContactsTest extends ServerTestBase {

	/**
	 * Reads a TextView's text from the given activity, for short assertions.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the contacts entry in the side menu, then idles the main looper so work posted by the
	 * click runs before views are looked up.
	 */
	private static MainActivity openContacts() throws Exception {
		MainActivity main = login("13800000001");
		main.findViewById(R.id.sliding_list_com_address).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The by-name rows as "letter name" ("" where no letter header shows). */
	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Starts at 1 because adapter position 0 is the pull-to-refresh header.
		for (int i = 1; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			TextView catalog = (TextView) row.findViewById(R.id.catalog);
			// The letter header shows only on the first row of each letter, so later rows under
			// the same letter get no prefix.
			rows.add((catalog.getVisibility() == View.VISIBLE ? catalog.getText() + " " : "")
					+ ((TextView) row.findViewById(R.id.mail_title)).getText());
		}
		return rows.toString();
	}

	/**
	 * Each group becomes "title:" followed by its children's names run together.
	 */
	private static String groups(ExpandableListAdapter a) {
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			String s = a.getGroup(g) + ":";
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				s += ((MailListEntry) a.getChild(g, c)).getName();
			}
			groups.add(s);
		}
		// Sorted so the assertion does not depend on the order in which groups arrive.
		Collections.sort(groups);
		return groups.toString();
	}

	/**
	 * Position 0 is the header; for header positions the wrapping adapter returns the live header
	 * view, so this reads its current hint.
	 */
	private static String hint(ListView list) {
		View header = list.getAdapter().getView(0, null, list);
		return ((TextView) header.findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
	}

	/**
	 * Simulates a downward drag: DOWN at y 10, ten MOVEs from 60 to 600 in steps of 60, then UP at
	 * 600.
	 */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// With XListViewHeader's 1.8 damping the moves add 27 + 9 × 33 = 324 px of header height,
		// truncating each step.
		for (int y = 60; y <= 600; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// The release is what starts a refresh, when the header was pulled past its full height.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void bothPagesListEveryoneGroupedAndSorted() throws Exception {
		final MainActivity main = openContacts();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Both page titles come from the pager's adapter.
		assertEquals("按部门 按姓名", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1));
		final ListView byName = (ListView) main.findViewById(R.id.country_lvcountry);
		final ExpandableListView byDept = (ExpandableListView) main.findViewById(R.id.mail_expendable_list);
		// Six items means five contacts plus the header row.
		waitFor(() -> byName.getAdapter() != null && byName.getAdapter().getCount() == 6
				&& byDept.getExpandableListAdapter() != null);
		// Rows are sorted by letter, then by name pinyin, with no prefix on the second row under
		// the same letter.
		assertEquals("[C 陈静, L 李娜, W 王强, Z 张伟, 赵敏]", rows(byName));
		assertEquals("[东山巡护队:张伟李娜陈静, 西山巡护队:王强赵敏]", groups(byDept.getExpandableListAdapter()));
		// Back leaves contacts and restores the home fragment in content_frame.
		main.findViewById(R.id.action_bar_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}

	@Test
	public void searchFindsAndOpensOne() throws Exception {
		final MainActivity main = openContacts();
		// The adapter is filled asynchronously, so the test waits for it before typing.
		final AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.info_search_edite_text);
		waitFor(() -> search.getAdapter() != null);
		search.requestFocus();
		// One character filters the suggestions to a single match.
		search.setText("李");
		waitFor(() -> search.getAdapter().getCount() == 1);
		search.showDropDown(); // the phone's window has focus, Robolectric's has not
		// The drop-down list is the content view of the most recent popup window.
		ListView drop = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		// Clicking the suggestion starts the detail screen with name, department and receive-ID
		// extras.
		drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MailListDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("李娜", detail.getStringExtra("NAME"));
		assertEquals("东山巡护队", detail.getStringExtra("DEPATMENT"));
		assertEquals("2", detail.getStringExtra("RECEIVEID"));
		// The search box is cleared after a pick.
		assertEquals("", search.getText().toString());
	}

	@Test
	public void detailShowsCallsAndGivesATask() throws Exception {
		final MainActivity main = openContacts();
		final ExpandableListView byDept = (ExpandableListView) main.findViewById(R.id.mail_expendable_list);
		waitFor(() -> byDept.getExpandableListAdapter() != null);
		// Group order is not fixed, so the group is found by its title.
		int g = "西山巡护队".equals(byDept.getExpandableListAdapter().getGroup(0)) ? 0 : 1;
		// Expanded first, so the child has a flat list position to click.
		byDept.expandGroup(g);
		// Takes the second child of the group and converts it to the flat position that
		// performItemClick expects.
		byDept.performItemClick(null, byDept.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 1)), 0);
		// Builds the detail screen from the exact intent that MainActivity started.
		MailListDetailActivity detail = Robolectric.buildActivity(MailListDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("赵敏", text(detail, R.id.mail_detail_name));
		assertEquals("西山巡护队", text(detail, R.id.mail_list_detail_depatment));
		assertEquals("护林员", text(detail, R.id.mail_detail_role));
		assertEquals("1", text(detail, R.id.mail_detail_title));
		// The phone button must open the dialer with a tel: URI rather than call directly.
		detail.findViewById(R.id.mail_detail_phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13800000004", dial.getAction() + " " + dial.getDataString());
		// The task button targets WorkTaskNewActivity by class name and passes the contact's ID
		// and name.
		detail.findViewById(R.id.mail_detail_assigned_task).performClick();
		Intent task = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.evnelor.forestactivity.WorkTaskNewActivity", task.getComponent().getClassName());
		assertEquals("4", task.getStringExtra("receiveId"));
		assertEquals("赵敏", task.getStringExtra("checkName"));
	}

	/** The cached answer shows first, sorted; a pull shows the server's list and a tap opens the row shown. */
	@Test
	public void byNameSortsTheCacheAndRefreshReplacesIt() throws Exception {
		final MainActivity main = login("13800000001");
		// A cached reply is seeded before opening. It mixes a digit-first name, a Latin name and
		// Chinese names, so sorting is shown before any server reply.
		main.getSharedPreferences("MAIL_LIST", Context.MODE_PRIVATE).edit().putString("CONTENT",
				"{\"success\":\"1\",\"message\":\"\",\"data\":[{\"id\":\"7\",\"name\":\"9号哨所\"},"
				+ "{\"id\":\"8\",\"name\":\"赵敏\"},{\"id\":\"9\",\"name\":\"bob\"},"
				+ "{\"id\":\"10\",\"name\":\"张伟\"},{\"id\":\"11\",\"name\":\"安琪\"}]}").commit();
		main.findViewById(R.id.sliding_list_com_address).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView byName = (ListView) main.findViewById(R.id.country_lvcountry);
		waitFor(() -> byName.getAdapter() != null && byName.getAdapter().getCount() == 6);
		// Latin and Chinese names sort under their uppercase initial, and the digit-first name
		// falls under "#" at the end.
		assertEquals("[A 安琪, B bob, Z 张伟, 赵敏, # 9号哨所]", rows(byName));
		// The pull fetches the server's list, which must replace the cached rows entirely.
		pull(byName);
		waitFor(() -> rows(byName).equals("[C 陈静, L 李娜, W 王强, Z 张伟, 赵敏]"));
		// Position 2 counts the header at 0, so it is the second contact row as shown after
		// refresh.
		byName.performItemClick(null, 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("李娜 2", detail.getStringExtra("NAME") + " " + detail.getStringExtra("RECEIVEID"));
	}

	@Test
	public void deadSessionOnRefreshOpensLogin() throws Exception {
		final MainActivity main = openContacts();
		final ExpandableListView byDept = (ExpandableListView) main.findViewById(R.id.mail_expendable_list);
		waitFor(() -> byDept.getExpandableListAdapter() != null);
		// After server.reset() the pull's reply ends in the expired-session path: a toast,
		// LoginActivity started and the token cleared.
		server.reset();
		pull(byDept);
		waitFor(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// An empty string, not the "x" default, proves the token was cleared rather than removed.
		assertEquals("", main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS).getString("LOGIN_TOKEN", "x"));
	}

	/** A pull while the server is down ends with the failure: both headers fold back, ready for the next pull. */
	@Test
	public void failedPullEndsTheRefresh() throws Exception {
		final MainActivity main = openContacts();
		final ListView byName = (ListView) main.findViewById(R.id.country_lvcountry);
		final ExpandableListView byDept = (ExpandableListView) main.findViewById(R.id.mail_expendable_list);
		waitFor(() -> byName.getAdapter() != null && byDept.getExpandableListAdapter() != null);
		// Counted first, so the wait below expects exactly one new toast per list.
		final int toasts = ShadowToast.shownToastCount();
		// Both pulls and checks run while ServerTestBase keeps the server unreachable.
		whileServerDown(() -> {
			pull(byName);
			pull(byDept);
			// Right after release, both headers are in the refreshing state, before either failing
			// reply arrives.
			assertEquals("正在加载… 正在加载…", hint(byName) + " " + hint(byDept));
			waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
			assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
			// Both hints are back to the normal text that stopRefresh sets, so the next pull can
			// start a refresh.
			assertEquals("下拉刷新 下拉刷新", hint(byName) + " " + hint(byDept));
		});
	}
}
