/*
 * Robolectric tests that drive the settings screen against the stub server that the base class
 * starts and resets before each test: quick replies, password change, update check, log upload and
 * delete, help and about pages, exit, offline city maps and traffic. Each test logs in with a
 * phone number, opens settings through settings(), then presses views with press() and confirm().
 * Both helpers idle the main looper so that posted work has run before the assertions. Dialogs,
 * toasts and started activities are read back through Robolectric shadows, and waitFor covers
 * answers from background calls.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelor.forestactivity.downofflinemap.DownOffLineActivity;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.fragment.HomeFragment;
import com.evnelor.forestactivity.gpsservice.BDGpsService;
import com.evnelor.forestactivity.lixian.TimerAction;
import com.evnelor.forestactivity.provider.PatrolProviderMetaData.QuickReplyTableMetaData;
import com.evnelor.forestactivity.util.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Because the server is reset before every test, a password changed by one test does not carry
 * into another test that uses the same phone number.
 */
public class SettingTest extends ServerTestBase {

	/** Opens the settings screen from the menu row. */
	static MainActivity settings(String phone) throws Exception {
		MainActivity main = login(phone);
		// The idle after the click lets the work that the click posted to the main looper, such as
		// the swap to the settings content, run before a test looks up settings rows.
		main.findViewById(R.id.sliding_list_setting).performClick();
		idle();
		return main;
	}

	/**
	 * This runs only the tasks due now on the main looper and does not wait for background
	 * threads, so answers from the server still need waitFor.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a view and returns the screen it starts. */
	static Intent press(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
		// getNextStartedActivity takes the intent off the shadow's queue, so successive presses
		// each get their own intent; it returns null if the click started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Answers the latest dialog with its "确定" button and returns its message. */
	static String confirm() {
		// A dialog must already be showing: callers either cause one right before or wait for one,
		// because a null dialog makes the next line fail.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is captured before the button is pressed; the idle afterwards runs whatever
		// the button posted.
		String message = shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void quickReplyAddedThenDeleted() throws Exception {
		MainActivity main = settings("13800000001");
		Activity replies = Robolectric.buildActivity(ReplyActivity.class, press(main, R.id.setting_reply)).setup().get();
		assertEquals(2, ((ListView) replies.findViewById(R.id.custom_reply_lv)).getCount());
		Activity add = Robolectric.buildActivity(NewReplyActivity.class, press(replies, R.id.action_bar_new))
				.setup().get();
		// Saving with empty text must only set an error on the field and leave the screen open.
		press(add, R.id.action_bar_new);
		assertEquals("请输入回复内容", ((EditText) add.findViewById(R.id.setting_new_reply)).getError());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.setting_new_reply)).setText("已收到，马上处理");
		press(add, R.id.action_bar_new);
		assertTrue(add.isFinishing());
		// The ReplyActivity that is already open sees the insert without being rebuilt.
		assertEquals(3, ((ListView) replies.findViewById(R.id.custom_reply_lv)).getCount()); // the open list is told

		// A fresh screen reads the rows again, and the new reply comes back as the first row.
		replies = Robolectric.buildActivity(ReplyActivity.class, press(main, R.id.setting_reply)).setup().get();
		ListView list = (ListView) replies.findViewById(R.id.custom_reply_lv);
		assertEquals(3, list.getCount());
		assertEquals("已收到，马上处理", row(list, R.id.reply_list_item_tv));
		// The detail screen's picker lists the same phrase, so the reply list and the picker share
		// one store.
		assertTrue(quickReplies().contains("已收到，马上处理"));
		list.getChildAt(0).findViewById(R.id.reply_list_item_iv).performClick();
		assertEquals("确定删除吗？", confirm());
		assertEquals(2, list.getCount());
		assertEquals("非常不错，有任何问题及时沟通！", row(list, R.id.reply_list_item_tv));
		assertFalse(quickReplies().contains("已收到，马上处理"));

		// the provider's one-row URIs: an edit shows in the open list, a delete by the sync row removes it
		ContentValues edit = new ContentValues();
		edit.put(QuickReplyTableMetaData.CONTENT, "收到");
		// After the delete, the row with id 2 is the one the list shows first, so the edit shows
		// up at row 0.
		replies.getContentResolver().update(ContentUris.withAppendedId(QuickReplyTableMetaData.CONTENT_URI, 2), edit, null, null);
		idle();
		assertEquals("收到", row(list, R.id.reply_list_item_tv));
		// A delete through the sync URI with the same id takes the row out of the open list, which
		// leaves 1 row.
		replies.getContentResolver().delete(ContentUris.withAppendedId(QuickReplyTableMetaData.CONTENT_SYNC_URI, 2), null, null);
		idle();
		assertEquals(1, list.getCount());
	}

	/** The phrases a detail screen's quick-reply picker offers. */
	static java.util.List<CharSequence> quickReplies() {
		// A detail screen is built with these extras only to reach its picker, and it is never
		// finished.
		Activity detail = Robolectric.buildActivity(WorkLogDetailActivity.class,
				new Intent().putExtra("ID", "0").putExtra("type", "1")).setup().get();
		detail.findViewById(R.id.wor_replay_quick).performClick();
		return java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	/** A view's text in the first row of a list. */
	static String row(ListView list, int id) {
		// populateItems lays out the rows; without it a list that has not been laid out has no
		// child at index 0.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	/** Fills the password screen and presses "完成". */
	static void typePassword(Activity screen, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.ModifyPassword_edit_old_pwd)).setText(old);
		((EditText) screen.findViewById(R.id.ModifyPassword_edit_new_pwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.ModifyPassword_edit_confirm)).setText(again);
		press(screen, R.id.action_bar_new);
	}

	static CharSequence error(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getError();
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginTakes() throws Exception {
		MainActivity main = settings("13800000002");
		final Activity psd = Robolectric.buildActivity(ModifyPsdActivity.class, press(main, R.id.setting_modify_psd))
				.setup().get();
		typePassword(psd, "123456", "654321", "654321");
		// The server answers on a background call, so the test waits for the screen to finish
		// before it reads the toast.
		waitFor(() -> psd.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeLogin(login, "13800000002", "123456");
		// The old password must now be refused by the server, and the new one must let login
		// finish.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		typeLogin(login, "13800000002", "654321");
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void passwordRefusedInPlaceOrByTheServer() throws Exception {
		MainActivity main = settings("13800000002");
		final Activity psd = Robolectric.buildActivity(ModifyPsdActivity.class, press(main, R.id.setting_modify_psd))
				.setup().get();
		// The number of shown dialogs is recorded so the test can check that both local refusals
		// below opened no dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		typePassword(psd, "123456", "", "");
		assertEquals("请输入密码", error(psd, R.id.ModifyPassword_edit_new_pwd));
		typePassword(psd, "123456", "654321", "654322");
		assertEquals("两次输入的新密码不一致", error(psd, R.id.ModifyPassword_edit_confirm));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// With a wrong old password the inputs pass the local checks, so the refusal comes back as
		// a toast from the server and the screen stays open.
		typePassword(psd, "111111", "654321", "654321");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(psd.isFinishing());
	}

	@Test
	public void newerServerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		final MainActivity main = settings("13800000001");
		main.findViewById(R.id.setting_update).performClick();
		// The update check is a background call, so the test waits for the dialog that offers the
		// download.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本,是否下载？", confirm());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The whole downloaded file is checked by its byte length, so a download that stopped
		// early fails here.
		assertEquals(20480, new File(install.getData().getPath()).length());
	}

	@Test
	public void sameVersionIsUpToDate() throws Exception {
		MainActivity main = settings("13800000001");
		// Setting the installed versionCode to 2 means the server's version is no longer newer, so
		// only a toast may appear and no dialog.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		main.findViewById(R.id.setting_update).performClick();
		waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Leaving settings before the update check is answered (a newer version, then no server) shows nothing more. */
	@Test
	public void updateAnsweredAfterLeavingIsDropped() throws Exception {
		MainActivity main = settings("13800000001");
		// The first round leaves with the server up and a newer version offered; the second round
		// leaves with the server stopped.
		leaveDuringUpdateCheck(main);
		// leaveDuringUpdateCheck ends on the home content, so settings must be opened again before
		// the second round.
		main.findViewById(R.id.sliding_list_setting).performClick();
		idle();
		whileServerDown(() -> leaveDuringUpdateCheck(main));
	}

	static void leaveDuringUpdateCheck(MainActivity main) throws Exception {
		main.findViewById(R.id.setting_update).performClick();
		// Back is pressed at once, before any answer to the update check can arrive.
		main.findViewById(R.id.action_bar_back).performClick();
		// executePendingTransactions makes the back navigation take effect now instead of on a
		// later looper pass.
		main.getSupportFragmentManager().executePendingTransactions();
		final long until = System.currentTimeMillis() + 1000;
		// For a full second the looper keeps being idled, so any late answer is posted and run
		// before the checks below.
		waitFor(() -> System.currentTimeMillis() > until);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}

	/** The app writes its log to the relative path mnt/sdcard/testlocation.txt (under / on a phone). */
	static final File LOG = new File("mnt/sdcard/testlocation.txt");

	@After
	public void removeLog() {
		// The whole relative mnt tree is removed after each test, whether it passed or failed, so
		// a log from one test never reaches the next.
		FileUtils.DeleteFile(new File("mnt"));
	}

	@Test
	public void logFileReachesTheServerThenIsDeleted() throws Exception {
		// The folders are made first so that the append has a place to write.
		LOG.getParentFile().mkdirs();
		FileUtils.appendToFile(LOG.getPath(), "定位失败\r\n");
		MainActivity main = settings("13800000001");
		main.findViewById(R.id.setting_tijiaolog).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("已上传成功，是否删除该文件？", confirm());
		// The first log file the stub server received is read, and on failure assertTrue prints
		// its whole text.
		String sent = new String(Files.readAllBytes(server.logs().get(0).toPath()), StandardCharsets.UTF_8);
		// The upload must start with the line written above and must contain the memory lines that
		// the app adds.
		assertTrue(sent, sent.startsWith("定位失败") && sent.contains("机身总内存：") && sent.contains("手机运行内存："));
		assertFalse(LOG.exists());
	}

	@Test
	public void deleteLogAsksFirst() throws Exception {
		LOG.getParentFile().mkdirs();
		FileUtils.appendToFile(LOG.getPath(), "定位失败\r\n");
		MainActivity main = settings("13800000001");
		main.findViewById(R.id.setting_deletelog).performClick();
		// Pressing the negative button must leave the file in place; only the confirmed second
		// attempt deletes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(LOG.exists());
		main.findViewById(R.id.setting_deletelog).performClick();
		assertEquals("是否确定删除文件？", confirm());
		assertFalse(LOG.exists());
	}

	@Test
	public void helpOpensTheServersPage() throws Exception {
		MainActivity main = settings("13800000001");
		Activity help = Robolectric.buildActivity(ShiYongShuoMingActivity.class,
				press(main, R.id.setting_shiyongshuoming)).setup().get();
		assertEquals("使用说明", text(help, R.id.action_bar_title_text));
		String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(UrlEntry.SHIYONGSHUOMING_URL, url);
		// The page is also fetched directly, to check that the server answers at that URL with
		// HTML.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
	}

	@Test
	public void aboutShowsVersionAndOpensWebAndPhone() throws Exception {
		MainActivity main = settings("13800000001");
		Activity about = Robolectric.buildActivity(AboutActivity.class, press(main, R.id.setting_about)).setup().get();
		assertEquals("当前版本：   1.0", text(about, R.id.banben));
		ViewGroup rows = (ViewGroup) about.findViewById(R.id.banben).getParent();
		// The web and phone rows are found by position, as the last two children of the parent of
		// the version text.
		rows.getChildAt(rows.getChildCount() - 2).performClick();
		assertEquals("是否确定打开链接", confirm());
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		assertEquals("是否确定拨打电话", confirm());
		assertEquals("tel:400-0000-000", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitStopsTrackingAndKeepsOnlyThePhone() throws Exception {
		MainActivity main = settings("13800000003");
		main.findViewById(R.id.setting_exit).performClick();
		// Cancelling exit must stop no service.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(main.getApplication()).getNextStoppedService());

		main.findViewById(R.id.setting_exit).performClick();
		SecurityManager before = System.getSecurityManager();
		// The replacement manager allows every permission but turns System.exit into a
		// SecurityException, so the JVM running the tests keeps going and the test can read the
		// exit status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm();
			fail("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even when the exit did not happen as expected.
			System.setSecurityManager(before);
		}
		// Before it exits, the app must set the static stop flag and stop the GPS service.
		assertTrue(TimerAction.isStop);
		assertEquals(BDGpsService.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		SharedPreferences sp = main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
		// After exit, LOGIN_SP holds only the phone number, and the login screen below is
		// prefilled from it.
		assertEquals(Collections.singletonMap("LOGIN_USER_PHONE", "13800000003"), sp.getAll());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000003", text(login, R.id.login_edit_user));
	}

	@Test
	public void offlineCityDownloadsToTheEndAndIsDeleted() throws Exception {
		MainActivity main = settings("13800000001");
		Activity maps = Robolectric.buildActivity(DownOffLineActivity.class, press(main, R.id.setting_lixianmap))
				.setup().get();
		ExpandableListView cities = (ExpandableListView) maps.findViewById(R.id.allcities_xlistview);
		assertEquals("黑龙江省", cities.getExpandableListAdapter().getGroup(2));
		cities.expandGroup(2);
		// performItemClick takes a flat list position, so the packed position of child 1 in group
		// 2 is converted after the group is expanded.
		int yichun = cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
		cities.performItemClick(null, yichun, 0);
		assertEquals("是否确定下载？", confirm());
		assertEquals(View.VISIBLE, maps.findViewById(R.id.downlocalmap_layout).getVisibility());
		ListView local = (ListView) maps.findViewById(R.id.downlocalmaplist);
		// idleFor moves the looper's clock forward, so the download's timed progress updates run
		// without real waiting: 10% after 200 ms, then the finished size after 2 more seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("伊春市", row(local, R.id.lixian_citys));
		assertEquals("10%", row(local, R.id.lixian_citys_size));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("(2.2M)", row(local, R.id.lixian_citys_size));

		// The rows are laid out again so the delete icon belongs to the current first row.
		shadowOf(local).populateItems();
		local.getChildAt(0).findViewById(R.id.lixian_delete).performClick();
		assertEquals("是否确定删除？", confirm());
		assertEquals(0, local.getCount());
	}

	@Test
	public void trafficShownAndBackGoesHome() throws Exception {
		final MainActivity main = settings("13800000001");
		// The traffic figure is filled in later, so the test waits until the text is not empty
		// before checking its number and unit.
		waitFor(() -> text(main, R.id.liuliang).length() > 0);
		assertTrue(text(main, R.id.liuliang).matches("[0-9.]+(KB|MB)"));
		// Back from settings must bring the home content back into the frame.
		main.findViewById(R.id.action_bar_back).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}
}
