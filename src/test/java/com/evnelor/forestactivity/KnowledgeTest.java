/*
 * Drives the knowledge screen opened from the side menu against the stub server. It checks the
 * article list grouped by category, the article page whose HTML is fetched from the server, and
 * the cached list shown before a reload. It also covers a dead token that sends the user back to
 * login, an empty article set that clears cached groups, a late answer after leaving the page, and
 * a work record detail that is loaded by id and takes a reply. Answers come back asynchronously,
 * so most steps wait on a condition.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.fragment.HomeFragment;
import com.evnelor.forestactivity.util.Utils;
import com.google.gson.JsonArray;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class KnowledgeTest extends ServerTestBase {

	/**
	 * Clicks the menu row, then runs the main looper's queued work so the fragment is in place
	 * before the list view is looked up.
	 */
	private static ExpandableListView open(MainActivity main) {
		main.findViewById(R.id.sliding_list_com_knowledge).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ExpandableListView) main.findViewById(R.id.info_framgment_xlistview);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns 0 while no adapter is set, so waits can poll before the first answer arrives.
	 */
	private static int groups(ExpandableListView list) {
		return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
	}

	@Test
	public void articlesByCategoryOpenTheirPage() throws Exception {
		MainActivity main = login("13800000001");
		final ExpandableListView list = open(main);
		// Two categories come from the seeded data; their group views are built on demand from the
		// adapter.
		waitFor(() -> groups(list) == 2);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals("森林防火", text(a.getGroupView(0, true, null, list), R.id.info_select_group_text));
		assertEquals("病虫害防治", text(a.getGroupView(1, true, null, list), R.id.info_select_group_text));
		assertEquals(2, a.getChildrenCount(0));
		assertEquals(1, a.getChildrenCount(1));
		View child = a.getChildView(1, 0, true, null, list);
		assertEquals("松材线虫病的识别", text(child, R.id.info_list_name_text));
		assertEquals("04-02 09:00", text(child, R.id.info_list_name_text2));
		// An expandable list counts groups and expanded children in one flat sequence, so the
		// packed (group 1, child 0) position is turned into its flat index before the click.
		list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The click only records the intent; the article screen is then built from it by hand.
		ShiYongShuoMingActivity page = Robolectric.buildActivity(ShiYongShuoMingActivity.class, next).setup().get();
		assertEquals("松材线虫病的识别", text(page.getWindow().getDecorView(), R.id.action_bar_title_text));
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The article id and the current login token go into the query of the page URL.
		assertEquals("https://" + UrlEntry.ip + "/Work/Zhishi/view?id=3&login_token=" + Utils.getLogin_token(), url);
		// The page is fetched straight from the stub server to check that the URL really serves
		// this article.
		InputStream in = new URL(url).openStream();
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html, html.contains("<h3>松材线虫病的识别</h3>") && html.contains("不得自行砍伐运输"));
	}

	/** 先显示上次缓存的列表；令牌失效时清空登录信息并回到登录页 */
	@Test
	public void cachedListFirstThenDeadTokenRelogs() throws Exception {
		final MainActivity main = login("13800000001");
		final ExpandableListView first = open(main);
		waitFor(() -> groups(first) == 2);
		// Reset drops the server's sessions, so the token the app holds is no longer accepted.
		server.reset();
		ExpandableListView again = open(main);
		// This is checked right after opening, with no wait, so the two groups must come from the
		// cache of the earlier load.
		assertEquals(2, groups(again));
		final ShadowActivity sa = shadowOf(main);
		waitFor(() -> sa.peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		// The default passed here differs from the expected value, so the check passes only when
		// the key was written as empty, not when it is absent.
		assertEquals("", main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS).getString("LOGIN_TOKEN", "x"));
		// The relogin leaves the list already on screen unchanged.
		assertEquals(2, groups(again));
	}

	/** 文章都被撤下后，缓存里的分组随空列表一起消失 */
	@Test
	public void cachedListGoesWhenTheServerHasNoArticles() throws Exception {
		// The first login fills the cache with the two categories.
		waitFor(() -> groups(open(login("13800000001"))) == 2);
		// Inside the block the server holds an empty article list, and a fresh login reopens the
		// screen so the reload replaces the cached groups.
		withSeed(seed -> seed.add("articles", new JsonArray()), () -> {
			final ExpandableListView list = open(login("13800000001"));
			waitFor(() -> shownRows(list) == 0);
		});
	}

	/** 取消加载、返回首页后才到的应答（令牌已失效）不再动这一页 */
	@Test
	public void answerAfterLeavingIsDropped() throws Exception {
		MainActivity main = login("13800000001");
		server.reset();
		main.findViewById(R.id.sliding_list_com_knowledge).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// Cancelling the loading dialog and going back leaves the request outstanding, with a
		// token the server no longer knows.
		ShadowDialog.getLatestDialog().cancel();
		main.findViewById(R.id.action_bar_back).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// The log line under tag aaaa marks the answer's arrival; only after it can the test check
		// that the late answer changed nothing.
		waitFor(() -> ShadowLog.getLogsForTag("aaaa").stream().anyMatch(l -> l.msg.startsWith(" get responseInfo")));
		// Home must still be the fragment in the content frame.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}

	/** 作业记录详情：按ID取回记录和回复，回复带着这个ID */
	@Test
	public void detailLoadsTheRecordByIdAndTakesAReply() throws Exception {
		login("13800000001");
		// A work log is written first so that the detail screen has a record to load.
		final Activity write = Robolectric.buildActivity(WorkLogNewActivity.class).setup().get();
		((EditText) write.findViewById(R.id.com_notify_content)).setText("巡查东山北坡");
		write.findViewById(R.id.action_bar_new).performClick();
		waitFor(() -> write.isFinishing());
		// The app logs the add answer with text before the JSON; parsing from the first brace
		// gives the object whose data field is the new record's id.
		String added = ShadowLog.getLogsForTag("aaaa").stream().filter(l -> l.msg.contains("task add")).findFirst().get().msg;
		// The id goes into the ID extra that the detail screen is started with.
		Intent intent = new Intent().putExtra("ID", new JSONObject(added.substring(added.indexOf('{'))).getString("data"));
		final Activity detail = Robolectric.buildActivity(ComLinyeKnowledgeDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.info_detail_content).equals("巡查东山北坡"));
		((EditText) detail.findViewById(R.id.wor_replay_edite)).setText("收到");
		detail.findViewById(R.id.wor_replay_up).performClick();
		final ListView replies = (ListView) detail.findViewById(R.id.info_task_detail_replay_list);
		// The reply list refills after the send; a count of one means the reply was stored against
		// this record.
		waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
		assertEquals("回复(1)", text(detail.getWindow().getDecorView(), R.id.info_detail_reply_num));
	}
}
