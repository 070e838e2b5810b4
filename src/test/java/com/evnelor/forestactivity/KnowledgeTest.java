package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.util.Utils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class KnowledgeTest extends ServerTestBase {

	private static ExpandableListView open(MainActivity main) {
		main.findViewById(R.id.sliding_list_com_knowledge).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ExpandableListView) main.findViewById(R.id.info_framgment_xlistview);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int groups(ExpandableListView list) {
		return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
	}

	@Test
	public void articlesByCategoryOpenTheirPage() throws Exception {
		MainActivity main = login("13800000001");
		final ExpandableListView list = open(main);
		waitFor(() -> groups(list) == 2);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals("森林防火", text(a.getGroupView(0, true, null, list), R.id.info_select_group_text));
		assertEquals("病虫害防治", text(a.getGroupView(1, true, null, list), R.id.info_select_group_text));
		assertEquals(2, a.getChildrenCount(0));
		assertEquals(1, a.getChildrenCount(1));
		View child = a.getChildView(1, 0, true, null, list);
		assertEquals("松材线虫病的识别", text(child, R.id.info_list_name_text));
		assertEquals("04-02 09:00", text(child, R.id.info_list_name_text2));
		list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		ShiYongShuoMingActivity page = Robolectric.buildActivity(ShiYongShuoMingActivity.class, next).setup().get();
		assertEquals("松材线虫病的识别", text(page.getWindow().getDecorView(), R.id.action_bar_title_text));
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("https://" + UrlEntry.ip + "/Work/Zhishi/view?id=3&login_token=" + Utils.getLogin_token(), url);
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
		server.reset();
		ExpandableListView again = open(main);
		assertEquals(2, groups(again));
		final ShadowActivity sa = shadowOf(main);
		waitFor(() -> sa.peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		assertEquals("", main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS).getString("LOGIN_TOKEN", "x"));
		assertEquals(2, groups(again));
	}
}
