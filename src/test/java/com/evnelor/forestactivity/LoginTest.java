/*
 * Drives the login screen under Robolectric against the server from ServerTestBase and checks
 * three outcomes. A good password opens the main screen with a stored session. A wrong one keeps
 * the screen open and shows the server's refusal as a toast. An empty field stops before anything
 * is sent.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.evnelor.forestactivity.gpsservice.BDGpsService;
import com.evnelor.forestactivity.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

	@Test
	public void goodPasswordOpensMainWithSession() throws Exception {
		// The assertions below check the session that login produced: the token is stored both in
		// the LOGIN_SP preferences and in Utils, the phone is kept, and BDGpsService was started.
		MainActivity main = login("13800000001");
		SharedPreferences sp = main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
		assertFalse(sp.getString("LOGIN_TOKEN", "").isEmpty());
		assertEquals(sp.getString("LOGIN_TOKEN", ""), Utils.getLogin_token());
		assertEquals("13800000001", sp.getString("LOGIN_USER_PHONE", ""));
		assertEquals("1", ((GlobalUtils) main.getApplication()).getUptime());
		assertEquals(BDGpsService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		// The side menu shows the employee's name and department from the login answer.
		assertEquals("张伟", ((TextView) main.findViewById(R.id.sliding_list_name)).getText().toString());
		assertEquals("东山巡护队", ((TextView) main.findViewById(R.id.sliding_list_des)).getText().toString());
	}

	@Test
	public void wrongPasswordStaysWithServerMessage() throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeLogin(login, "13800000001", "654321");
		// The refusal arrives asynchronously, so the test polls until a toast exists before it
		// reads the toast's text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyFieldSendsNothing() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeLogin(login, "13800000001", "");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		// No latest dialog means no progress box was opened, so the empty field was refused
		// locally.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(login).getNextStartedActivity() == null && !login.isFinishing());
	}
}
