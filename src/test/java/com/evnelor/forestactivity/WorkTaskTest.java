/*
 * Exercises work tasks end to end on two accounts: the creator makes a task through the New screen
 * and the receiver finds it in the "to me" tab. Helpers chain: tasks logs in and opens the task
 * screen, create fills and sends the New screen through pickReceiverAndDeadline, page finds a
 * tab's list by depth-first search, rows reads it, pull refreshes it and open starts the first
 * task's detail. Tasks live on the server, so a change made under one login shows in the other
 * account's lists only after a reload, which pull or a fresh tasks call triggers. Screens started
 * by a click are only recorded, so next builds each one from its recorded intent.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnelor.forestactivity.fragment.WorkTastMyGetFragment;
import com.evnelor.forestactivity.fragment.WorkTastMySendFragment;
import com.evnelor.forestactivity.ui.DateTimePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Work tasks: the two lists, New, detail, finish, edit, delete and reply. */
public class WorkTaskTest extends ServerTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * setText is called directly, with no key events, so only text listeners see the change.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * next takes the most recent started intent, so it must follow the click that starts cls; with
	 * no intent it throws NullPointerException.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Logs in and opens the task screen from the menu. */
	private static MainActivity tasks(String phone) throws Exception {
		MainActivity main = login(phone);
		// Idling runs the queued fragment switch before the title is checked.
		main.findViewById(R.id.sliding_list_task).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("工作任务", text(main, R.id.action_bar_title_text));
		return main;
	}

	/** The list of one tab page ("to me" or "by me"). */
	private static ExpandableListView page(MainActivity main, Class<?> cls) {
		// Searching from the decor view finds the tab page wherever the pager placed it; null here
		// makes findViewById throw.
		View v = find(main.getWindow().getDecorView(), cls);
		return (ExpandableListView) v.findViewById(R.id.info_framgment_xlistview);
	}

	/**
	 * A pre-order depth-first search that returns the first view of that class, or null when there
	 * is none.
	 */
	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		// A view that is not a ViewGroup has no children, so the loop body never runs for it.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), cls);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** What the list rows show: "group|desc|title|dead_days". */
	private static List<String> rows(ExpandableListView list) {
		List<String> l = new ArrayList<String>();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				// The group object goes through string concatenation, so its toString gives the
				// status part of the row.
				l.add(a.getGroup(g) + "|" + ((TextView) row.findViewById(R.id.info_list_name_text)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.info_list_type_text)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.info_list_type_text2)).getText());
			}
		}
		return l;
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ExpandableListView list) {
		// All three events share one timestamp; the move to y=500 pulls the list down, and the up
		// event at the same point lets go.
		long t = SystemClock.uptimeMillis();
		// onTouchEvent is called directly, so the touch bypasses any parent's interception.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 500, 0));
	}

	/** Picks 李娜 in the receiver picker and a deadline on the New (or edit) screen. */
	private static void pickReceiverAndDeadline(Activity screen) throws Exception {
		screen.findViewById(R.id.new_info_send_view).performClick();
		// The click starts the picker for a result; the recorded request keeps its request code
		// for receiveResult.
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
		final Activity picker = Robolectric.buildActivity(InfoSelectorActivity.class, ask).setup().get();
		final ExpandableListView people = (ExpandableListView) picker.findViewById(R.id.work_task_new_select_listview);
		// The people list comes from the server, so the test waits for its adapter.
		waitFor(() -> people.getExpandableListAdapter() != null);
		assertEquals("东山巡护队", people.getExpandableListAdapter().getGroup(0));
		people.performItemClick(null, 0, 0); // opens 东山巡护队
		// With group 0 expanded, flat position 1 is its first member and position 2 its second.
		people.performItemClick(null, 2, 0); // 张伟, 李娜, ...
		// The picker finishes itself once a person is chosen.
		assertTrue(picker.isFinishing());
		// The picker's result is passed back by hand, since the two activities are not linked by a
		// real activity stack.
		shadowOf(screen).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("李娜", text(screen, R.id.info_new_send_text));
		screen.findViewById(R.id.work_task_new_select_time).performClick();
		DateTimePickerDialog d = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so this sets 15 January 2030 at 09:05, shown below as "2030-01-15
		// 09:05".
		d.updateDate(2030, 0, 15, 9, 5);
		d.getButton(DateTimePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling lets any update posted by the dialog's button reach the screen before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2030-01-15 09:05", text(screen, R.id.info_new_time_text));
	}

	/** 张伟 gives 李娜 a task through the New screen; returns 张伟's main screen. */
	private static MainActivity create(String title) throws Exception {
		MainActivity main = tasks("13800000001");
		main.findViewById(R.id.action_bar_new).performClick();
		final WorkTaskNewActivity add = next(main, WorkTaskNewActivity.class);
		pickReceiverAndDeadline(add);
		type(add, R.id.com_notify_title, title);
		type(add, R.id.com_notify_content, "沿东沟巡查火情");
		add.findViewById(R.id.action_bar_new).performClick();
		// The New screen finishes only after the server accepts the task.
		waitFor(() -> add.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		return main;
	}

	/** Opens the first task of a tab page and waits for its detail. */
	private static WorkTaskDetailActivity open(MainActivity main, Class<?> cls) throws Exception {
		page(main, cls).performItemClick(null, 2, 0); // header row, group, first task
		final WorkTaskDetailActivity d = next(main, WorkTaskDetailActivity.class);
		// The detail is loaded asynchronously; a non-empty title means it has arrived.
		waitFor(() -> text(d, R.id.work_detail_task).length() > 0);
		return d;
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void newTaskIsListedByMeForCreatorAndToMeForReceiver() throws Exception {
		final MainActivity zhang = create("巡查东沟[]");
		final ExpandableListView sent = page(zhang, WorkTastMySendFragment.class);
		// The creator's list was loaded before the task existed, so it must be refreshed.
		pull(sent);
		waitFor(() -> rows(sent).size() == 1);
		assertTrue(rows(sent).get(0).startsWith("未完成|李娜|巡查东沟[]|剩余"));
		// The creator's "to me" list stays empty, since the task goes to the other account.
		assertTrue(rows(page(zhang, WorkTastMyGetFragment.class)).isEmpty());

		final MainActivity li = tasks("13800000002");
		final ExpandableListView got = page(li, WorkTastMyGetFragment.class);
		// The receiver's list is loaded fresh when the task screen opens, so no pull is needed.
		waitFor(() -> rows(got).size() == 1);
		assertTrue(rows(got).get(0).startsWith("未完成|张伟|巡查东沟[]|剩余"));
		li.findViewById(R.id.action_bar_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back from the task screen returns to the home screen, which the isHome field records.
		assertTrue(li.isHome);
	}

	@Test
	public void newScreenRefusesMissingDeadlineTitleContentAndReceiver() throws Exception {
		MainActivity main = tasks("13800000001");
		main.findViewById(R.id.action_bar_new).performClick();
		final WorkTaskNewActivity add = next(main, WorkTaskNewActivity.class);
		type(add, R.id.com_notify_title, "巡查");
		type(add, R.id.com_notify_content, "内容");
		add.findViewById(R.id.action_bar_new).performClick();
		// With neither a receiver nor a time, the first check is refused.
		assertEquals("请选择发送对象和时间", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.work_task_new_select_time).performClick();
		((DateTimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DateTimePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.action_bar_new).performClick(); // a time but no receiver: nothing is sent
		settle();
		assertEquals("请选择发送对象和时间", ShadowToast.getTextOfLatestToast());
		pickReceiverAndDeadline(add);
		// The receiver and time now pass, so a title of only spaces gets the next message.
		type(add, R.id.com_notify_title, " ");
		add.findViewById(R.id.action_bar_new).performClick();
		assertEquals("请把各项填写完整", ShadowToast.getTextOfLatestToast());
		type(add, R.id.com_notify_title, "巡查");
		type(add, R.id.com_notify_content, "");
		add.findViewById(R.id.action_bar_new).performClick();
		// With a title given, empty content gets the third message, so the checks run receiver and
		// time, then title, then content.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// No refusal finishes the screen.
		assertFalse(add.isFinishing());
	}

	@Test
	public void detailShowsTaskAndOnlyTheReceiverMayFinishIt() throws Exception {
		MainActivity zhang = create("巡查东沟");
		pull(page(zhang, WorkTastMySendFragment.class));
		waitFor(() -> rows(page(zhang, WorkTastMySendFragment.class)).size() == 1);
		WorkTaskDetailActivity d = open(zhang, WorkTastMySendFragment.class);
		assertEquals("巡查东沟", text(d, R.id.work_detail_task));
		assertEquals("张伟", text(d, R.id.work_send_name));
		assertEquals("李娜", text(d, R.id.work_recive_name));
		// The deadline shows exactly as picked in pickReceiverAndDeadline.
		assertEquals("2030-01-15 09:05", text(d, R.id.work_resove_time));
		assertEquals(16, text(d, R.id.work_up_time).length());
		assertEquals("沿东沟巡查火情", text(d, R.id.work_detail_content));
		assertEquals("回复(0)", text(d, R.id.work_detail_reply_num));
		// the creator: status "未完成" and the menu, no finish button
		assertEquals(View.VISIBLE, shown(d, R.id.task_detail_act_relati3));
		assertEquals(View.GONE, shown(d, R.id.task_detail_act_finish_btn));
		assertEquals(View.VISIBLE, shown(d, R.id.action_bar_new));

		MainActivity li = tasks("13800000002");
		waitFor(() -> rows(page(li, WorkTastMyGetFragment.class)).size() == 1);
		d = open(li, WorkTastMyGetFragment.class);
		// The receiver gets the finish button, and the menu button is INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, shown(d, R.id.task_detail_act_finish_btn));
		assertEquals(View.GONE, shown(d, R.id.task_detail_act_relati3));
		assertEquals(View.INVISIBLE, shown(d, R.id.action_bar_new));
	}

	@Test
	public void receiverRepliesAndFinishesCreatorSeesItDoneAndDeletesIt() throws Exception {
		create("巡查东沟");
		final MainActivity li = tasks("13800000002");
		waitFor(() -> rows(page(li, WorkTastMyGetFragment.class)).size() == 1);
		final WorkTaskDetailActivity d = open(li, WorkTastMyGetFragment.class);
		d.findViewById(R.id.wor_replay_quick).performClick();
		AlertDialog quick = ShadowAlertDialog.getLatestAlertDialog();
		// The second quick item is kept to compare with the posted reply.
		CharSequence said = shadowOf(quick).getItems()[1];
		shadowOf(quick).clickOnItem(1);
		d.findViewById(R.id.wor_replay_up).performClick();
		// The reply count changes only after the server accepts the reply.
		waitFor(() -> text(d, R.id.work_detail_reply_num).equals("回复(1)"));
		View reply = ((android.widget.ListView) d.findViewById(R.id.work_task_detail_replay_list)).getAdapter()
				.getView(0, null, null);
		assertEquals("李娜", ((TextView) reply.findViewById(R.id.work_replay_name)).getText().toString());
		assertEquals(said.toString(), ((TextView) reply.findViewById(R.id.work_replay_content)).getText().toString());
		// The reply-list image appears once a reply exists.
		assertEquals(View.VISIBLE, shown(d, R.id.work_detail_replay_list_image));

		d.findViewById(R.id.task_detail_act_finish_btn).performClick();
		// Finishing the task closes the detail screen.
		waitFor(() -> d.isFinishing());
		final ExpandableListView got = page(li, WorkTastMyGetFragment.class);
		// The receiver's list still shows the old status until it is pulled.
		pull(got);
		waitFor(() -> rows(got).get(0).startsWith("已完成"));
		// For a finished task the last field reads as finished instead of the days left.
		assertEquals("已完成|张伟|巡查东沟|已完成", rows(got).get(0));

		// the creator sees it done; the menu of a done task holds only "删除任务", which deletes
		final MainActivity zhang = tasks("13800000001");
		// Both conditions are checked in one wait, because the list may first show the task before
		// its new status.
		waitFor(() -> rows(page(zhang, WorkTastMySendFragment.class)).size() == 1
				&& rows(page(zhang, WorkTastMySendFragment.class)).get(0).startsWith("已完成"));
		final WorkTaskDetailActivity done = open(zhang, WorkTastMySendFragment.class);
		// A finished task shows a different status block from an open one.
		assertEquals(View.VISIBLE, shown(done, R.id.task_detail_act_relati1));
		done.findViewById(R.id.action_bar_new).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "删除任务" }, shadowOf(menu).getItems());
		shadowOf(menu).clickOnItem(0);
		waitFor(() -> done.isFinishing());
		// The detail closes after the delete, and the toast confirms it.
		assertEquals("任务已删除", ShadowToast.getTextOfLatestToast());
		final ExpandableListView sent = page(zhang, WorkTastMySendFragment.class);
		pull(sent);
		// the lists then hold nothing but their pull-to-refresh header row
		waitFor(() -> sent.getCount() == 1);
		// Logging in again as the receiver makes the next pull load her list again.
		login("13800000002"); // her list, still open, pulled again
		pull(got);
		// A count of 1 means her list now holds only the header row, so the task is gone for both
		// accounts.
		waitFor(() -> got.getCount() == 1);
	}

	@Test
	public void creatorEditsTheTask() throws Exception {
		final MainActivity zhang = create("巡查东沟");
		pull(page(zhang, WorkTastMySendFragment.class));
		waitFor(() -> rows(page(zhang, WorkTastMySendFragment.class)).size() == 1);
		WorkTaskDetailActivity d = open(zhang, WorkTastMySendFragment.class);
		d.findViewById(R.id.action_bar_new).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// An open task's menu offers edit and then delete, while a finished one offers only
		// delete.
		assertArrayEquals(new CharSequence[] { "编辑任务", "删除任务" }, shadowOf(menu).getItems());
		shadowOf(menu).clickOnItem(0);
		// The edit screen is started from the detail activity, so next reads the detail's recorded
		// intent.
		final WorkTaskUpdateActivity edit = next(d, WorkTaskUpdateActivity.class);
		assertEquals("巡查东沟", text(edit, R.id.com_notify_title));
		// The edit screen is filled in from the task's stored title and deadline.
		assertEquals("2030-01-15 09:05", text(edit, R.id.info_new_time_text));
		// Only the title changes; the content is left as it was.
		type(edit, R.id.com_notify_title, "巡查西沟");
		edit.findViewById(R.id.action_bar_new).performClick();
		waitFor(() -> edit.isFinishing());
		final ExpandableListView sent = page(zhang, WorkTastMySendFragment.class);
		pull(sent);
		// The wait checks the first row, the only task in this test.
		waitFor(() -> rows(sent).get(0).contains("巡查西沟"));
		d = open(zhang, WorkTastMySendFragment.class);
		assertEquals("巡查西沟", text(d, R.id.work_detail_task));
		// The content is the one given at creation, so the edit changed only the title.
		assertEquals("沿东沟巡查火情", text(d, R.id.work_detail_content));
	}
}
