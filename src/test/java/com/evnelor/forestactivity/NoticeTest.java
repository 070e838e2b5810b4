/*
 * Exercises company notices end to end. A logged-in MainActivity opens the notice screen from its
 * side menu, and that screen's pager holds a received list and a sent list. New notices are
 * written in ComNotifyNewActivity, and their recipients are chosen in ComNotifySelectorActivity.
 * Activities are built one at a time from the intents the app started, and results are passed back
 * by hand through Robolectric shadows. Lists fill asynchronously from the server, so checks poll
 * with waitFor and idle the main looper after clicks that post work.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelor.forestactivity.fragment.ComNotifyMyGetFragment;
import com.evnelor.forestactivity.fragment.ComNotifyMySendFragment;
import com.evnelor.forestactivity.fragment.HomeFragment;
import com.evnelor.forestactivity.fragment.NoticeFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Company notices: the two lists, reading one, sending one to chosen people. */
public class NoticeTest extends ServerTestBase {

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** A comma list in a fixed order (the selector keeps its choices in a HashMap). */
	private static String sorted(String list) {
		// Splitting on commas into a TreeSet sorts the parts and drops duplicates, so "b,a"
		// becomes "[a, b]" whatever order the selector produced.
		return new TreeSet<String>(Arrays.asList(list.split(","))).toString();
	}

	private static MainActivity openNotices(String phone) throws Exception {
		MainActivity main = login(phone);
		main.findViewById(R.id.sliding_list_com_notice).performClick();
		// The menu click posts the fragment change, and idling the main looper runs it so the
		// pager exists before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The list of the page of the given class in the notice screen's pager. */
	private static ExpandableListView page(Activity main, Class<?> type) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewPager);
		// A page is found as the pager child that is an instance of the given class, so the
		// children's order does not matter; when none matches, the AssertionError carries the
		// class name.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (type.isInstance(pager.getChildAt(i))) {
				return (ExpandableListView) pager.getChildAt(i).findViewById(R.id.com_notify_framgment_xlistview);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	/** "title status" of each row of a list, as its adapter draws them. */
	private static String rows(ExpandableListView list) {
		StringBuilder s = new StringBuilder();
		// While no adapter is set the result is an empty string, so pollers can compare safely
		// before the first answer arrives.
		if (list.getExpandableListAdapter() != null) {
			for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
				for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
					// Each child row is inflated fresh from the adapter with no convert view, so
					// the text follows the adapter's current data, not what is on screen; rows are
					// joined as "title status;".
					View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
					s.append(text(row.findViewById(R.id.info_select_title))).append(' ')
							.append(text(row.findViewById(R.id.info_select_text))).append(';');
				}
			}
		}
		return s.toString();
	}

	private static void clickChild(ExpandableListView list, int g, int c) {
		// Expanding the group first gives the child a flat list position to click.
		list.expandGroup(g);
		list.performItemClick(new View(list.getContext()),
				list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
	}

	/** Pulls a list down past its refresh header and lets go, as a finger does. */
	private static void pull(View list) {
		// Every event shares one timestamp; the moves go from y 40 to 400 in 30-pixel steps, 13
		// moves in all, and are followed by the release at 400.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	private static void tab(Activity a, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.viewpager_strip)).getChildAt(0)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent the activity last started, checks its target class, and builds that
		// activity from it, because Robolectric does not launch started activities by itself.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The selector opened from a New screen, with the people loaded. */
	private static ComNotifySelectorActivity selector(ComNotifyNewActivity create) throws Exception {
		create.findViewById(R.id.new_info_send_view).performClick();
		final ComNotifySelectorActivity s = next(create, ComNotifySelectorActivity.class);
		// The selector is returned only once its list reaches three rows, which the tests treat as
		// the people being loaded.
		waitFor(() -> ((ListView) s.findViewById(R.id.country_lvcountry)).getCount() == 3);
		return s;
	}

	/** Taps department row d (0 东山, 1 西山) on page 0. */
	private static void department(ComNotifySelectorActivity s, int d) {
		ListView l = (ListView) s.findViewById(R.id.country_lvcountry);
		// Department d sits at list position d + 1, so position 0 is never tapped as a department.
		l.performItemClick(new View(s), d + 1, 0);
	}

	private static ExpandableListView people(ComNotifySelectorActivity s) {
		return (ExpandableListView) s.findViewById(R.id.mail_expendable_list);
	}

	private static String ok(ComNotifySelectorActivity s) {
		return text(s.findViewById(R.id.info_select_ok));
	}

	/**
	 * Both pages must exist (page() throws otherwise); the new button must start the New screen,
	 * and back must put HomeFragment into the content frame.
	 */
	@Test
	public void menuRowOpensReceivedAndSentTabsWithNewAndBack() throws Exception {
		MainActivity main = openNotices("13800000001");
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpager_strip)).getChildAt(0);
		assertEquals("我收到的", text(tabs.getChildAt(0)));
		assertEquals("我发出的", text(tabs.getChildAt(1)));
		assertEquals("公司通知", text(main.findViewById(R.id.action_bar_title_text)));
		page(main, ComNotifyMyGetFragment.class);
		page(main, ComNotifyMySendFragment.class);
		main.findViewById(R.id.action_bar_new).performClick();
		next(main, ComNotifyNewActivity.class);
		main.findViewById(R.id.action_bar_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}

	@Test
	public void noticeToADepartmentAndAPersonIsReceivedUnreadThenRead() throws Exception {
		final MainActivity main = openNotices("13800000001");
		main.findViewById(R.id.action_bar_new).performClick();
		ComNotifyNewActivity create = next(main, ComNotifyNewActivity.class);
		ComNotifySelectorActivity s = selector(create);
		department(s, 1); // 西山: 王强, 赵敏
		tab(s, 1);
		clickChild(people(s), 0, 2); // 陈静 of 东山
		s.findViewById(R.id.info_select_ok).performClick();
		assertTrue(s.isFinishing());
		// The selector was started for a result, so its code and intent are handed back to the New
		// screen by hand; the recipient field then lists the names, compared in sorted order.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
				shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("[王强, 赵敏, 陈静]", sorted(text(create.findViewById(R.id.info_new_send_text))));
		((EditText) create.findViewById(R.id.com_notify_title)).setText("防火检查");
		((EditText) create.findViewById(R.id.com_notify_content)).setText("周五上午检查各点防火设施。");
		create.findViewById(R.id.action_bar_new).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // no second tap till the answer
		waitFor(() -> create.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.sliding_list_com_notice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The sender reopens notices through the menu and polls the sent page until the new notice
		// shows as read by none of its three recipients.
		waitFor(() -> rows(page(main, ComNotifyMySendFragment.class)).equals("防火检查 已读0/3;"));

		// Each recipient logs in, sees the notice unread in red, opens its detail, and after a
		// pull-to-refresh sees it as read.
		for (String phone : new String[] { "13800000003", "13800000004", "13800000005" }) {
			final MainActivity other = openNotices(phone);
			final ExpandableListView got = page(other, ComNotifyMyGetFragment.class);
			waitFor(() -> rows(got).equals("防火检查 未读;"));
			TextView status = (TextView) got.getExpandableListAdapter().getChildView(0, 0, false, null, got)
					.findViewById(R.id.info_select_text);
			assertEquals(other.getResources().getColor(R.color.red), status.getCurrentTextColor());
			clickChild(got, 0, 0);
			ComNotifyDetailActivity detail = next(other, ComNotifyDetailActivity.class);
			assertEquals("防火检查", text(detail.findViewById(R.id.con_notify_detail_title)));
			assertEquals("张伟", text(detail.findViewById(R.id.con_notify_detail_name)));
			assertEquals("周五上午检查各点防火设施。", text(detail.findViewById(R.id.con_notify_detail_info)));
			assertEquals(View.GONE, detail.findViewById(R.id.con_notify_detail_letter).getVisibility());
			// The pull starts only once a log message under tag aaaa mentions comDetail, so the
			// refresh follows the detail request.
			waitFor(() -> ShadowLog.getLogsForTag("aaaa").stream().anyMatch(l -> l.msg.contains("comDetail")));
			pull(got);
			waitFor(() -> rows(got).equals("防火检查 已读;"));
			// Lets the header's fold-back run for 100 ms before its height is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(0, got.getChildAt(0).getHeight()); // the refresh header folds away again
		}
		// on the same phone, 李娜 has none: the rows kept from 陈静's list go once the server's empty list comes
		final ExpandableListView noneGot = page(openNotices("13800000002"), ComNotifyMyGetFragment.class);
		waitFor(() -> shownRows(noneGot) == 0);
		final MainActivity sender = openNotices("13800000001");
		// Back on the sender's phone, the row reads all read once all three recipients have opened
		// it.
		waitFor(() -> rows(page(sender, ComNotifyMySendFragment.class)).equals("防火检查 全部已读;"));
		final ExpandableListView noneSent = page(openNotices("13800000002"), ComNotifyMySendFragment.class);
		waitFor(() -> shownRows(noneSent) == 0);
	}

	@Test
	public void selectorPicksWholeDepartmentsOrSinglePeopleAndCountsThem() throws Exception {
		login("13800000001");
		ComNotifyNewActivity create = Robolectric.buildActivity(ComNotifyNewActivity.class).setup().get();
		ComNotifySelectorActivity s = selector(create);
		// With nothing picked, the OK label counts zero and the button is disabled.
		assertEquals("确定(0)", ok(s));
		assertFalse(s.findViewById(R.id.info_select_ok).isEnabled());
		department(s, 0); // 东山: 张伟, 李娜, 陈静
		// Page 0 counts a whole department as one pick, while page 1 counts its three members
		// singly, hence 1 here and 3 after the tab switch.
		assertEquals("确定(1)", ok(s));
		assertTrue(s.findViewById(R.id.info_select_ok).isEnabled());
		tab(s, 1);
		assertEquals("确定(3)", ok(s));
		clickChild(people(s), 0, 1); // 李娜 off: the department is no longer whole
		assertEquals("确定(2)", ok(s));
		ListView groups = (ListView) s.findViewById(R.id.country_lvcountry);
		assertFalse(((com.evnelor.forestactivity.entity.MailListGroupEntry) groups.getItemAtPosition(1)).isGroupCheck());
		// a search pick checks that person on page 1
		AutoCompleteTextView search = (AutoCompleteTextView) s.findViewById(R.id.info_search_edite_text);
		search.setText("赵");
		// The suggestions filter asynchronously, so the test waits for the single match and then
		// picks it through the item listener.
		waitFor(() -> search.getAdapter().getCount() == 1);
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("确定(3)", ok(s));
		assertEquals("", search.getText().toString());
		tab(s, 0);
		assertEquals("确定(2)", ok(s));
		department(s, 0); // 东山 whole again
		tab(s, 1);
		// Checking the whole department again on page 0 brings page 1 to four: its three members
		// plus the person picked by search.
		assertEquals("确定(4)", ok(s));
		s.findViewById(R.id.info_select_ok).performClick();
		Intent result = shadowOf(s).getResultIntent();
		// The result carries department and person ids as comma lists, compared in sorted order.
		assertEquals("[1, 2]", sorted(result.getStringExtra("departmentIds")));
		assertEquals("[1, 2, 4, 5]", sorted(result.getStringExtra("receiveIds")));
	}

	/** Without the network the selector closes its loading box and still names the people it kept. */
	@Test
	public void selectorOfflineNamesTheKeptPeople() throws Exception {
		login("13800000001");
		ComNotifyNewActivity create = Robolectric.buildActivity(ComNotifyNewActivity.class).setup().get();
		// A first selector is opened and closed while the server is up, so the offline run has
		// people kept from that load.
		selector(create).finish();
		whileServerDown(() -> {
			create.findViewById(R.id.new_info_send_view).performClick();
			ComNotifySelectorActivity s = next(create, ComNotifySelectorActivity.class);
			// With the server down, the load fails with a toast, and the loading dialog must be
			// closed rather than left showing.
			waitFor(() -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			department(s, 1);
			// The chosen department still appears as the first view in the selection bar while
			// offline.
			assertEquals("西山巡护队", text(((ViewGroup) s.findViewById(R.id.com_select_view)).getChildAt(0)));
			AutoCompleteTextView search = (AutoCompleteTextView) s.findViewById(R.id.info_search_edite_text);
			search.setText("陈");
			waitFor(() -> search.getAdapter().getCount() == 1);
			search.getOnItemClickListener().onItemClick(null, null, 0, 0);
			s.findViewById(R.id.info_select_ok).performClick();
			// The checked names come from the department pick plus the searched person, three in
			// all.
			assertEquals("[王强, 赵敏, 陈静]", sorted(shadowOf(s).getResultIntent().getStringExtra("checkName")));
		});
	}

	@Test
	public void newNoticeNeedsRecipientTitleAndContent() throws Exception {
		final MainActivity main = openNotices("13800000001");
		ComNotifyNewActivity create = Robolectric.buildActivity(ComNotifyNewActivity.class).setup().get();
		EditText title = (EditText) create.findViewById(R.id.com_notify_title);
		EditText content = (EditText) create.findViewById(R.id.com_notify_content);
		title.setText("标题");
		content.setText("内容");
		create.findViewById(R.id.action_bar_new).performClick();
		// The first send is refused because no recipient has been chosen yet.
		assertEquals("请选择发送对象和时间", ShadowToast.getTextOfLatestToast());
		ComNotifySelectorActivity s = selector(create);
		department(s, 1);
		s.findViewById(R.id.info_select_ok).performClick();
		// The result is delivered with RESULT_OK directly rather than with the selector's own
		// result code.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// A title of only spaces is refused like an empty one, while empty content gets a message
		// of its own.
		title.setText("  ");
		create.findViewById(R.id.action_bar_new).performClick();
		assertEquals("请把各项填写完整", ShadowToast.getTextOfLatestToast());
		title.setText("标题");
		content.setText("");
		create.findViewById(R.id.action_bar_new).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		// Clearing the log lets the wait below match only the sent list's new request, whose log
		// line begins with " send "; the list must then be empty because nothing was sent.
		ShadowLog.clear();
		main.findViewById(R.id.sliding_list_com_notice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ShadowLog.getLogsForTag("aaaa").stream().anyMatch(l -> l.msg.startsWith(" send ")));
		assertEquals("", rows(page(main, ComNotifyMySendFragment.class)));
	}
}
