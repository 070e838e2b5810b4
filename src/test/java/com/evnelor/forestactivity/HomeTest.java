/*
 * Logs in as stub-server users through ServerTestBase and checks what the home screen shows. It
 * covers the department and name labels with the greeting, and the working hours and distance that
 * follow simulated GPS fixes sent through the GPS service. It also checks that a refresh whose
 * wait is cancelled shows no success toast once the user has moved on to My track. Fixes are fed
 * in through the Robolectric LocationManager shadow.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.evnelor.forestactivity.gpsservice.BDGpsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ServerTestBase {

	/**
	 * Reads a TextView of the activity by id; a view of another type there throws
	 * ClassCastException.
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsNameDepartmentAndGreeting() throws Exception {
		final MainActivity main = login("13800000003");
		assertEquals("西山巡护队:", text(main, R.id.diary_form_name_tv_description));
		assertEquals("王强", text(main, R.id.diary_form_name_tv_description2));
		// The greeting arrives after login, so the test waits for non-empty text before comparing
		// it.
		waitFor(() -> text(main, R.id.wenxintishitx).length() > 0);
		assertEquals("天气干燥，巡山时请注意防火，带好水和干粮。", text(main, R.id.wenxintishitx));
	}

	@Test
	public void todaysFiguresFollowTheUploadedFixes() throws Exception {
		final MainActivity main = login("13800000001");
		// The GPS service is created and started so that the simulated fixes below are picked up
		// and uploaded.
		Robolectric.buildService(BDGpsService.class).create().startCommand(0, 1);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		fix(lm, 30.0, 120.0, 0);
		// The hours figure is shown against an 8-hour target; once it appears, the first fix has
		// been answered.
		waitFor(() -> text(main, R.id.zaigangyouxiaoshijian).contains("/8小时"));
		// one fix has no completion rate yet (null); a refresh reads the same record
		main.findViewById(R.id.action_bar_new).performClick();
		waitFor(() -> ShadowToast.showedToast("刷新成功!"));
		// A single point gives no distance yet, so the figure reads zero against the 10 km target.
		assertEquals("0公里/10公里", text(main, R.id.wanchenglvtx));
		// Moving 0.01 degree of latitude north is about 1.11 km, since one degree is about 111.2
		// km; n = 1 puts this fix 61 s after the first.
		fix(lm, 30.01, 120.0, 1);
		waitFor(() -> text(main, R.id.wanchenglvtx).startsWith("1.1"));
		assertEquals("1.11公里/10公里", text(main, R.id.wanchenglvtx));
	}

	/** Refresh, back out of its wait and open My track before the answer comes. */
	@Test
	public void leavingBeforeTheRefreshAnswer() throws Exception {
		MainActivity main = login("13800000001");
		main.findViewById(R.id.action_bar_new).performClick();
		// Cancelling the progress dialog abandons the wait while the refresh request is still out.
		ShadowDialog.getLatestDialog().cancel();
		main.findViewById(R.id.sliding_list_guiji).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.guiji_look_btn).performClick();
		// The no-track toast shows the screen change happened; the refresh answer, whenever it
		// comes, must not raise its own success toast.
		waitFor(() -> "您当天没有轨迹信息！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowToast.showedToast("刷新成功!"));
	}

	/** A GPS fix; the n-th comes a minute (UPTIME) after the one before. */
	private static void fix(LocationManager lm, double lat, double lng, int n) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// n × 61 000 000 000 ns is 61 s per step, so each fix is a little over a minute after the
		// previous one, while the wall-clock time is simply now.
		location.setElapsedRealtimeNanos(n * 61_000_000_000L);
		shadowOf(lm).simulateLocation(location);
	}
}
