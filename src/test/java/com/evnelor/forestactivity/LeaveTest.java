/*
 * Exercises leave requests end to end against the stub server, with one user asking and the
 * department head deciding. It covers creating a request on the New screen and approving or
 * refusing it from the head's received tab or a detail screen. It also covers editing and deleting
 * a pending request, the New screen's checks on dates and reason, an approver passed in by the
 * caller, and leaving before an answer arrives. The helpers split the work: leave logs in and
 * opens the screen, request fills and sends the New form, and open builds the detail activity from
 * the intent a click records. api posts straight to the server to read or change data behind the
 * screens.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.fragment.WorkLeaveMyGetFragment;
import com.evnelor.forestactivity.ui.DateTimePickerDialog;
import com.evnelor.forestactivity.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leave requests: 李娜 (东山) asks her department head 张伟. */
public class LeaveTest extends ServerTestBase {
	/**
	 * Phone numbers that log in as the requester and as the head who approves her requests.
	 */
	private static final String LINA = "13800000002", ZHANG = "13800000001";

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in and opens the leave screen from the menu row. */
	private static MainActivity leave(String phone) throws Exception {
		MainActivity main = login(phone);
		main.findViewById(R.id.sliding_list_qingjia).performClick();
		idle();
		return main;
	}

	/** Presses a tab of the leave screen and returns its title. */
	private static String tab(MainActivity main, int i) {
		// The tab strip's first child holds one view per tab, so the i-th grandchild is the tab to
		// press.
		View tab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpager_strip)).getChildAt(0)).getChildAt(i);
		tab.performClick();
		idle();
		return text(tab);
	}

	/** Requests leave on the New screen that the list's "new" button opens (days of March 2024). */
	private static void request(MainActivity main, String reason, int from, int to) throws Exception {
		main.findViewById(R.id.action_bar_new).performClick();
		// Robolectric records the started intent without running it, so the New activity is built
		// from that intent.
		final Activity nw = Robolectric.buildActivity(WorkLeaveNewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		pickDay(nw, R.id.startLayout, from);
		pickDay(nw, R.id.endLayout, to);
		((EditText) nw.findViewById(R.id.com_notify_content)).setText(reason);
		nw.findViewById(R.id.action_bar_new).performClick();
		// The New screen finishes only once the request has been sent and accepted.
		waitFor(nw::isFinishing);
	}

	private static void pickDay(Activity a, int row, int day) {
		a.findViewById(row).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero here, so month 2 is the third month; the day comes from the
		// caller.
		d.updateDate(2024, 2, day);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The user's own list once loaded (row 0 is the pull-to-refresh header). */
	private static ListView myList(MainActivity main, int rows) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.info_framgment_xlistview);
		// Waits until the list holds the header plus the expected rows, so callers read rows only
		// after the answer.
		waitFor(() -> list.getCount() == rows + 1);
		return list;
	}

	/** Presses a row and opens the detail screen it starts. */
	private static WorkLeaveDetailActivity open(Activity from, Runnable press) {
		press.run();
		return Robolectric.buildActivity(WorkLeaveDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static WorkLeaveDetailActivity openRow(MainActivity main, ListView list, int row) {
		// Adds one to skip the header row.
		return open(main, () -> list.performItemClick(null, row + 1, 0));
	}

	/** The answer of a server call made as the logged-in user. */
	private static JSONObject api(String action, String... kv) throws Exception {
		// Only the values are URL-encoded, and keys are sent as given; pairs come as key, value,
		// key, value, so an odd count runs past the array end.
		StringBuilder body = new StringBuilder("login_token=" + Utils.getLogin_token());
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://" + UrlEntry.ip + "/Api/" + action).openConnection();
		// Writing a request body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** Chooses 同意 (0) or 不同意 (1) with the approver's button and waits for the screen to close. */
	private static void decide(final WorkLeaveDetailActivity d, int choice) throws Exception {
		waitFor(() -> shown(d, R.id.task_detail_act_finish_btn));
		d.findViewById(R.id.task_detail_act_finish_btn).performClick();
		// The choice is made in the list dialog first, then confirmed with its positive button.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(choice);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Waiting for the detail screen to finish shows that the decision was sent and accepted.
		waitFor(d::isFinishing);
	}

	@Test
	public void requestIsApprovedByTheHeadFromHisToMeTab() throws Exception {
		MainActivity main = leave(LINA);
		// Days 7 to 8 of the month; the New screen needs the end to be after the start.
		request(main, "家中有事", 7, 8);
		// Reopening the screen reloads the list so that the new request is in it.
		main = leave(LINA);
		View row = myList(main, 1).getAdapter().getView(1, null, null);
		assertEquals("李娜", text(row, R.id.info_list_name_text));
		assertEquals("家中有事", text(row, R.id.info_list_type_text));
		// A fresh request is shown as not yet approved.
		assertEquals("未批", text(row, R.id.info_list_type_text2));

		final MainActivity head = leave(ZHANG);
		// Tab 1 holds the requests sent to the head, and pressing it must also move the pager.
		assertEquals("我收到的", tab(head, 1));
		ViewPager pager = (ViewPager) head.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		View page = pager.getChildAt(0) instanceof WorkLeaveMyGetFragment ? pager.getChildAt(0) : pager.getChildAt(1);
		final ExpandableListView toMe = (ExpandableListView) page.findViewById(R.id.info_framgment_xlistview);
		waitFor(() -> toMe.getExpandableListAdapter() != null);
		// Requests on this tab are grouped by state, with the not-approved group first.
		assertEquals("未批", toMe.getExpandableListAdapter().getGroup(0));
		assertEquals("家中有事", text(toMe.getExpandableListAdapter().getChildView(0, 0, true, null, null), R.id.info_list_type_text));
		// Flat position 2 is the first request of the first group: position 0 is the header and 1
		// is the group row.
		WorkLeaveDetailActivity d = open(head, () -> toMe.performItemClick(null, 2, 0));
		waitFor(() -> shown(d, R.id.task_detail_act_finish_btn));
		assertEquals("李娜", text(d, R.id.work_send_name));
		// The times shown are the picked days at midnight.
		assertEquals("2024-03-07 00:00", text(d, R.id.work_up_time));
		assertEquals("2024-03-08 00:00", text(d, R.id.work_resove_time));
		// The approver sees the decide button but not the requester's menu.
		assertFalse(shown(d, R.id.action_bar_new));
		// Choice 0 approves.
		decide(d, 0);

		main = leave(LINA);
		ListView list = myList(main, 1);
		// After the decision, the requester's list shows the request as approved.
		assertEquals("批准", text(list.getAdapter().getView(1, null, null), R.id.info_list_type_text2));
		final WorkLeaveDetailActivity mine = openRow(main, list, 0);
		waitFor(() -> shown(mine, R.id.task_detail_act_relati1));
		assertEquals("批准", text(mine, R.id.task_detail_act_relati1_complete));
		assertEquals("张伟", text(mine, R.id.work_recive_name));
		// A decided request offers neither the requester's menu nor the approver's button.
		assertFalse(shown(mine, R.id.action_bar_new) || shown(mine, R.id.task_detail_act_finish_btn));
	}

	@Test
	public void refusalShowsWithTheCommentAndStaysOpenToTheApprover() throws Exception {
		request(leave(LINA), "看病", 9, 9);
		// Reads the id of the only request straight from the server, as the requester.
		String id = api("Kaoqin/qingjia").getJSONArray("data").getJSONObject(0).getString("id");
		login(ZHANG);
		// Logged in as the head, the detail screen is built from the id directly, and choice 1
		// refuses.
		decide(Robolectric.buildActivity(WorkLeaveDetailActivity.class, new Intent().putExtra("ID", id)).setup().get(), 1);
		// The server records the refusal as status 3, which the next call sends back unchanged
		// together with a comment.
		assertEquals("3", api("Kaoqin/detail", "id", id).getJSONObject("data").getString("status"));
		// The approval comment is added through the edit call, not through the detail screen.
		api("Leave/edit", "id", id, "status", "3", "shenpi_content", "人手不足");
		final WorkLeaveDetailActivity his = Robolectric.buildActivity(WorkLeaveDetailActivity.class, new Intent().putExtra("ID", id)).setup().get();
		// A refused request still shows the approver's section and decide button.
		waitFor(() -> shown(his, R.id.task_detail_act_relati4) && shown(his, R.id.task_detail_act_finish_btn));

		MainActivity main = leave(LINA);
		final WorkLeaveDetailActivity d = openRow(main, myList(main, 1), 0);
		// The requester sees the refusal and the head's comment, with neither the edit section nor
		// the decide button.
		assertEquals("拒绝", text(d, R.id.leave_detail_no));
		assertEquals("人手不足", text(d, R.id.leave_detail));
		assertFalse(shown(d, R.id.task_detail_act_relati3) || shown(d, R.id.task_detail_act_finish_btn));
	}

	@Test
	public void ownPendingRequestIsEditedThenDeleted() throws Exception {
		MainActivity main = leave(LINA);
		request(main, "回乡", 10, 11);
		main = leave(LINA);
		final WorkLeaveDetailActivity d = openRow(main, myList(main, 1), 0);
		// Waits for the loading dialog to close before reading which parts are shown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A pending request of one's own shows the edit section and the menu, but not the decide
		// button.
		assertTrue(shown(d, R.id.task_detail_act_relati3) && shown(d, R.id.action_bar_new) && !shown(d, R.id.task_detail_act_finish_btn));
		d.findViewById(R.id.action_bar_new).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu holds two items: 0 edits, 1 deletes.
		assertEquals(2, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(0);
		// The update screen starts out filled from the existing request.
		final Activity up = Robolectric.buildActivity(WorkLeaveUpdateActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("回乡", text(up, R.id.com_notify_content));
		assertEquals("2024-03-11 00:00", text(up, R.id.leave_end_timebox_tv_content));
		up.findViewById(R.id.endLayout).performClick();
		DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the end on day 9, before the day-10 start (months count from zero), which must be
		// refused on send.
		picker.updateDate(2024, 2, 9, 18, 0);
		picker.getButton(DateTimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		up.findViewById(R.id.action_bar_new).performClick();
		// The toast is shown and nothing is sent, so the screen stays open.
		assertEquals("开始时间必须小于结束时间", ShadowToast.getTextOfLatestToast());
		up.findViewById(R.id.endLayout).performClick();
		// After pressing the row again, the test reuses the dialog object it already holds.
		picker.updateDate(2024, 2, 12, 18, 0);
		picker.getButton(DateTimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		((EditText) up.findViewById(R.id.com_notify_content)).setText("回乡探亲");
		up.findViewById(R.id.new_info_send_view).performClick();
		// The approver chooser is started for a result; the test builds it and later hands its
		// result back by hand.
		Intent ask = shadowOf(up).getNextStartedActivityForResult().intent;
		final Activity approver = Robolectric.buildActivity(InfoSelectorActivity.class, ask).setup().get();
		final ExpandableListView people = (ExpandableListView) approver.findViewById(R.id.work_task_new_select_listview);
		waitFor(() -> people.getExpandableListAdapter() != null);
		people.performItemClick(null, 1, 0); // opens 西山巡护队: 王强, 赵敏
		// Position 2 picks the first person of the group just opened.
		people.performItemClick(null, 2, 0);
		// Passes the chooser's result to the update screen, as the system would on return.
		shadowOf(up).receiveResult(ask, shadowOf(approver).getResultCode(), shadowOf(approver).getResultIntent());
		up.findViewById(R.id.action_bar_new).performClick();
		waitFor(up::isFinishing);
		String id = d.getIntent().getStringExtra("ID");
		JSONObject data = api("Kaoqin/detail", "id", id).getJSONObject("data");
		assertEquals("回乡探亲", data.getString("reason"));
		// The new end time is stored with seconds.
		assertEquals("2024-03-12 18:00:00", data.getString("end_time"));
		// The chosen approver replaces the previous one.
		assertEquals("王强", data.getString("receive_name"));

		final WorkLeaveDetailActivity again = Robolectric.buildActivity(WorkLeaveDetailActivity.class, new Intent().putExtra("ID", id)).setup().get();
		waitFor(() -> shown(again, R.id.task_detail_act_relati3));
		again.findViewById(R.id.action_bar_new).performClick();
		// Item 1 deletes the request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(again::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// No request is left on the server.
		assertEquals(0, api("Kaoqin/qingjia").getJSONArray("data").length());
		main.findViewById(R.id.sliding_list_qingjia).performClick();
		idle();
		myList(main, 0);// the lists that showed it (kept from before) empty without failing
		// Tab 2 is pressed so that its list also reloads after the delete; settle lets pending
		// answers land, and the test passes if none of them throws.
		tab(main, 2);
		settle();
	}

	@Test
	public void newScreenRefusesAMissingDateOrReason() throws Exception {
		MainActivity main = leave(LINA);
		main.findViewById(R.id.action_bar_new).performClick();
		Activity nw = Robolectric.buildActivity(WorkLeaveNewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) nw.findViewById(R.id.com_notify_content)).setText("出差");
		pickDay(nw, R.id.startLayout, 7);
		// Only the start is set, so sending is refused with the missing-time hint.
		nw.findViewById(R.id.action_bar_new).performClick();
		assertEquals(nw.getString(R.string.leave_time_tishi), ShadowToast.getTextOfLatestToast());
		// An end day before the start day.
		pickDay(nw, R.id.endLayout, 6);
		nw.findViewById(R.id.action_bar_new).performClick();
		assertEquals("开始时间必须小于结束时间", ShadowToast.getTextOfLatestToast());
		pickDay(nw, R.id.endLayout, 8);
		((EditText) nw.findViewById(R.id.com_notify_content)).setText("  ");
		nw.findViewById(R.id.action_bar_new).performClick();
		assertEquals(nw.getString(R.string.com_new_content_lenth_text), ShadowToast.getTextOfLatestToast());
		// Lets outstanding work run so that a late send would show up in the checks below.
		settle();
		assertFalse(nw.isFinishing());
		// No request reached the server and no other screen was started.
		assertEquals(0, api("Kaoqin/qingjia").getJSONArray("data").length());
		assertNull(shadowOf(nw).getNextStartedActivity());
	}

	@Test
	public void approverGivenByTheCallerGetsTheRequest() throws Exception {
		login(LINA);
		// The caller passes the approver's id and name, and the New screen shows the name without
		// using the chooser.
		Intent ask = new Intent().putExtra("receiveId", "3").putExtra("checkName", "王强");
		Activity nw = Robolectric.buildActivity(WorkLeaveNewActivity.class, ask).setup().get();
		assertEquals("王强", text(nw, R.id.info_new_send_text));
		pickDay(nw, R.id.startLayout, 7);
		// The same start and end day is accepted.
		pickDay(nw, R.id.endLayout, 7);
		((EditText) nw.findViewById(R.id.com_notify_content)).setText("体检");
		nw.findViewById(R.id.action_bar_new).performClick();
		waitFor(nw::isFinishing);
		String id = api("Kaoqin/qingjia").getJSONArray("data").getJSONObject(0).getString("id");
		// The server stored the approver given by the caller.
		assertEquals("王强", api("Kaoqin/detail", "id", id).getJSONObject("data").getString("receive_name"));
	}

	@Test
	public void leavingBeforeTheListArrives() throws Exception {
		MainActivity main = leave(LINA);
		request(main, "调休", 7, 7);
		// Reopening the leave screen starts a list load, and moving at once to settings leaves its
		// answer with no page on screen.
		main.findViewById(R.id.sliding_list_qingjia).performClick();
		main.findViewById(R.id.sliding_list_setting).performClick();
		settle(); // the answer reaches a page no longer shown
	}
}
