/*
 * Robolectric tests, run under ServerTestBase.Runner, for the reply-parsing helpers of
 * ActionItems. The static getdatatoArray1 is checked on several replies. TimerAction is then used
 * as a concrete ActionItems to check that a "-1" reply stops BDGpsService and that relogin clears
 * the stored token and opens LoginActivity.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnelor.forestactivity.gpsservice.BDGpsService;
import com.evnelor.forestactivity.lixian.TimerAction;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The reply envelope that every screen reads, and the path a dead token takes. */
@RunWith(ServerTestBase.Runner.class)
public class ActionItemsTest {

	@Test
	public void envelopeBranches() {
		// "success" given as the string "1" becomes type "1".
		Map<String, String> done = ActionItems.getdatatoArray1("{\"success\":\"1\",\"message\":\"ok\"}");
		assertEquals("1", done.get("type"));
		// A numeric 0 works like a string, and the message is copied across.
		Map<String, String> refused = ActionItems.getdatatoArray1("{\"success\":0,\"message\":\"密码错误\"}");
		assertEquals("0", refused.get("type"));
		assertEquals("密码错误", refused.get("message"));
		assertEquals("-1", ActionItems.getdatatoArray1("{\"success\":\"-1\",\"message\":\"x\"}").get("type"));
		// Both a reply with no "message" and a non-JSON body give an empty map, not an exception.
		assertTrue(ActionItems.getdatatoArray1("{\"success\":\"1\"}").isEmpty());
		assertTrue(ActionItems.getdatatoArray1("<html>").isEmpty());
	}

	@Test
	public void deadTokenStopsLocationAndRelogs() {
		// TimerAction is assigned to ActionItems, so it serves as a concrete instance for the
		// instance-level parser.
		ActionItems screen = Robolectric.buildActivity(TimerAction.class).create().get();
		SharedPreferences sp = screen.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
		// commit() writes synchronously, so the stored token is visible before parsing.
		sp.edit().putString("LOGIN_TOKEN", "t").putString("LOGIN_ID", "1").commit();
		assertEquals("-1", screen.getdatatoArray("{\"success\":\"-1\",\"message\":\"x\"}").get("type"));
		// The dead-token reply must have stopped BDGpsService, as recorded by the application
		// shadow.
		assertEquals(BDGpsService.class.getName(),
				shadowOf(screen.getApplication()).getNextStoppedService().getComponent().getClassName());
		screen.relogin();
		// The "x" default tells a cleared token (empty string) apart from a missing key.
		assertEquals("", sp.getString("LOGIN_TOKEN", "x"));
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
