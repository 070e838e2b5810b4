/*
 * Drives the work-log screen of MainActivity through its side menu and reads back what each tab's
 * list shows. Each test logs in, calls open before page or rows, and calls open again after write
 * so the lists are reloaded from the server. write needs the log screen already open, because it
 * presses the "new" button in main's action bar. Reports written by one account stay on the server
 * for the rest of the test, which is how a later login is checked against them.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelor.forestactivity.fragment.HomeFragment;
import com.evnelor.forestactivity.fragment.WorkDayLogFragment;
import com.evnelor.forestactivity.fragment.WorkMonthLogFragment;
import com.evnelor.forestactivity.fragment.WorkWeekLogFragment;
import com.evnelor.forestactivity.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Work logs: the log screen's three tabs, writing, opening and replying. */
public class WorkLogTest extends ServerTestBase {

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
	 * absent from v.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the log screen from the menu and waits until every tab has its answer. */
	private static View open(MainActivity main) throws Exception {
		// The menu click only queues the fragment switch; idling the main looper runs it, so the
		// pager and its tabs exist before the wait.
		main.findViewById(R.id.sliding_list_log).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// noneMatch is true on an empty stream, so if no dialog was ever shown this returns at
		// once.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// The root view is the whole window, so the tab strip and action bar can be found from it
		// too.
		return main.findViewById(R.id.viewPager).getRootView();
	}

	/** The tab page of the given class (the month page is built into the pager once its tab is chosen). */
	private static View page(MainActivity main, Class<?> c) {
		ViewGroup pager = (ViewPager) main.findViewById(R.id.viewPager);
		// A measure spec of 0 is UNSPECIFIED with size 0, which is enough to make the pager create
		// its pages.
		pager.measure(0, 0);// lays out the pages now, as a frame would
		for (int i = 0; i < pager.getChildCount(); i++) {
			// isInstance also matches a subclass, and the first matching child is returned.
			if (c.isInstance(pager.getChildAt(i))) {
				return pager.getChildAt(i);
			}
		}
		// The caller gets null when no page of that class has been built yet, and its next
		// findViewById then throws.
		return null;
	}

	/** Each row of a tab's list: content | reply count. */
	private static List<String> rows(View page) {
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.info_framgment_xlistview);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		// The null check gives an empty list while the tab has no adapter yet; children of every
		// group are flattened in group order.
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// A null convertView makes the adapter build a fresh row, so this reads the
				// adapter's data and not what happens to be on screen.
				View row = a.getChildView(g, c, false, null, list);
				// A day report with no replies gives a row such as "巡查东山北坡|回复：0".
				rows.add(text(row, R.id.info_list_type_text) + "|" + text(row, R.id.info_list_type_text2));
			}
		}
		return rows;
	}

	/** Writes a report through the log screen's "new" and the New screen. */
	private static void write(MainActivity main, int type, String content) throws Exception {
		main.findViewById(R.id.action_bar_new).performClick();
		// The click only records the started intent; getNextStartedActivity takes it from the
		// shadow's queue, and the activity is then built by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		final Activity write = Robolectric.buildActivity(WorkLogNewActivity.class, intent).setup().get();
		// Type 0 keeps the screen's default type; 1 and 2 pick that item of the type dialog, and
		// the test below finds them in the day, week and month tabs in that order.
		if (type > 0) {
			write.findViewById(R.id.work_type_linerlayout).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		}
		((EditText) write.findViewById(R.id.com_notify_content)).setText(content);
		write.findViewById(R.id.action_bar_new).performClick();
		// The New screen finishes only after a successful send, so the toast is checked only after
		// this wait.
		waitFor(() -> write.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logScreenHasThreeTabsNewAndBack() throws Exception {
		MainActivity main = login("13800000001");
		View screen = open(main);
		// The strip's first child holds the three tab titles in order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.viewpager_strip)).getChildAt(0);
		assertEquals("日志", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("周报", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("月报", ((TextView) tabs.getChildAt(2)).getText().toString());
		main.findViewById(R.id.action_bar_new).performClick();
		// The press only queues the intent; the New screen is not started here.
		assertEquals(WorkLogNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.action_bar_back).performClick();
		// The back press queues a fragment transaction; idling runs it before content_frame is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}

	@Test
	public void reportsShowInTheirOwnTabOnly() throws Exception {
		MainActivity main = login("13800000001");
		// The log screen must be open first, since write presses its "new" button.
		open(main);
		write(main, 0, "巡查东山北坡");
		write(main, 1, "本周巡护三次");
		write(main, 2, "本月巡护十二次");
		// Opening again makes each tab ask the server once more, now with the three reports.
		open(main);
		assertEquals("[巡查东山北坡|回复：0]", rows(page(main, WorkDayLogFragment.class)).toString());
		assertEquals("[本周巡护三次|回复：0]", rows(page(main, WorkWeekLogFragment.class)).toString());
		// The month page exists only after its tab is chosen, which month does.
		assertEquals("[本月巡护十二次|回复：0]", rows(month(main)).toString());
		// on the same phone, 王强 has none: the kept rows go once the server's empty lists come
		MainActivity next = login("13800000003");
		open(next);
		// ExpandableListView is a ListView, so the same list is passed as a plain ListView here.
		assertEquals(0, shownRows((ListView) page(next, WorkDayLogFragment.class).findViewById(R.id.info_framgment_xlistview)));
		assertEquals(0, shownRows((ListView) page(next, WorkWeekLogFragment.class).findViewById(R.id.info_framgment_xlistview)));
		assertEquals(0, shownRows((ListView) month(next).findViewById(R.id.info_framgment_xlistview)));
	}

	/** Chooses the month tab and waits for its answer. */
	private static View month(MainActivity main) throws Exception {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpager_strip)).getChildAt(0)).getChildAt(2).performClick();
		// The page is looked up right after the tab click; page measures the pager, which builds
		// the month page.
		View page = page(main, WorkMonthLogFragment.class);
		// The wait comes after the lookup, because the month tab's loading dialog shows once its
		// page exists.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		return page;
	}

	@Test
	public void emptyContentIsRefused() throws Exception {
		login("13800000001");
		// The New screen is built directly with no intent, so the log screen is not involved.
		Activity write = Robolectric.buildActivity(WorkLogNewActivity.class).setup().get();
		((EditText) write.findViewById(R.id.com_notify_content)).setText("   ");
		write.findViewById(R.id.action_bar_new).performClick();
		// The toast is read with no wait, because the refusal happens on the click itself.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}

	/** Each tab first draws its own kept list, not another tab's. */
	@Test
	public void eachTabKeepsItsOwnList() throws Exception {
		MainActivity main = login("13800000001");
		open(main);
		write(main, 0, "巡查东山北坡");
		open(main);
		// Choosing the menu item again, and running its transaction without idling or waiting,
		// rebuilds the log screen so each tab shows the list it kept before any server answer
		// arrives.
		main.findViewById(R.id.sliding_list_log).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("[巡查东山北坡|回复：0]", rows(page(main, WorkDayLogFragment.class)).toString());
		// An empty week tab shows that the day tab's kept rows were not shared with it.
		assertEquals("[]", rows(page(main, WorkWeekLogFragment.class)).toString());
	}

	@Test
	public void openReplyWithQuickPickerAndSeeIt() throws Exception {
		MainActivity main = login("13800000001");
		open(main);
		write(main, 0, "巡查东山北坡");
		open(main);
		View day = page(main, WorkDayLogFragment.class);
		ExpandableListView list = (ExpandableListView) day.findViewById(R.id.info_framgment_xlistview);
		// The flat position of group 0, child 0 is passed, since performItemClick takes a flat
		// list position; the clicked view may be null here.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("日志详情", intent.getStringExtra("type"));
		final View detail = Robolectric.buildActivity(WorkLogDetailActivity.class, intent).setup().get().getWindow().getDecorView();
		// The detail content arrives asynchronously, so the test waits for it.
		waitFor(() -> text(detail, R.id.info_detail_content).length() > 0);
		assertEquals("巡查东山北坡", text(detail, R.id.info_detail_content));
		// Length 16 matches a time shaped like "2030-01-15 09:05".
		assertEquals(16, text(detail, R.id.info_detail_time).length());
		assertEquals("回复(0)", text(detail, R.id.info_detail_reply_num));

		detail.findViewById(R.id.wor_replay_up).performClick();
		// An empty reply box is refused before anything is sent.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.wor_replay_quick).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The first quick item is saved so the edit box and the reply row can be compared with it.
		String quick = shadowOf(picker).getItems()[0].toString();
		shadowOf(picker).clickOnItem(0);
		assertEquals(quick, text(detail, R.id.wor_replay_edite));
		detail.findViewById(R.id.wor_replay_up).performClick();
		// The reply count changes only after the server accepts the reply.
		waitFor(() -> text(detail, R.id.info_detail_reply_num).equals("回复(1)"));
		// A null convertView and parent make the adapter build row 0 from its data.
		View reply = ((ListView) detail.findViewById(R.id.info_task_detail_replay_list)).getAdapter().getView(0, null, null);
		assertEquals("张伟", text(reply, R.id.work_replay_name));
		assertEquals(quick, text(reply, R.id.work_replay_content));
		// The reply-list image is shown once there is at least one reply.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.info_detail_replay_list_image).getVisibility());

		open(main);
		// Reopening reloads the list, whose reply count now reads 1.
		assertEquals("[巡查东山北坡|回复：1]", rows(page(main, WorkDayLogFragment.class)).toString());
	}

	@Test
	public void expiredSessionOnTheListGoesToLogin() throws Exception {
		MainActivity main = login("13800000001");
		// A token the server does not know makes the list requests fail as an expired session.
		Utils.setLogin_token("stale");
		open(main);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The default "x" tells a missing key apart from a value cleared to "".
		assertEquals("", main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS).getString("LOGIN_TOKEN", "x"));
	}
}
