/*
 * Checks location tracking against the stub server. The GPS service uploads only GPS fixes and
 * turns the status dot red for other sources. Fixes taken while the server is down go into a local
 * table and are sent later by the home screen's timer or the offline sender. A login after lost
 * sessions restarts the service, and My track shows hours, distance and points per day. Fixes are
 * simulated through the LocationManager shadow with times derived from t0; the table is read
 * through its content provider or the ORMLite DAO, and the static ActionItems timers are stopped
 * after every test.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evnelor.forestactivity.db.DataBaseHelper;
import com.evnelor.forestactivity.googlegps.LixianService;
import com.evnelor.forestactivity.googlegps.ZuoBiaoEntry;
import com.evnelor.forestactivity.gpsservice.BDGpsService;
import com.evnelor.forestactivity.guijimap.GuiJiMap;
import com.evnelor.forestactivity.lixian.TimerAction;
import com.evnelor.forestactivity.service.MyService;
import com.evnelor.forestactivity.provider.PatrolProviderMetaData.ZuoBiaoTableMetaData;
import com.j256.ormlite.dao.Dao;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ForestServer;

/** Background tracking, fixes kept while offline and sent later, and My track. */
public class LocationTest extends ServerTestBase {
	/**
	 * Start time shared by every fix and stored entry of one test, so their times line up.
	 */
	private final long t0 = System.currentTimeMillis();

	/**
	 * The timers sit in static fields and outlive the test, so both are stopped after each one.
	 */
	@After
	public void stopTimers() {
		ActionItems.stoptimer();
		ActionItems.lixianstoptimer();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ServiceController<BDGpsService> startGps() {
		// Creates and starts the service as the system would, returning its controller so a test
		// can destroy it later.
		return Robolectric.buildService(BDGpsService.class).create().startCommand(0, 1);
	}

	/** The n-th fix of a source comes n UPTIME minutes (and a little more) after the first. */
	private void fix(String provider, double lat, double lng, int n) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Wall-clock time is t0 plus 61 s per step, and elapsed time is the same in nanoseconds;
		// for example, n = 1 gives t0 + 61 000 ms.
		l.setTime(t0 + n * 61_000L);
		l.setElapsedRealtimeNanos(n * 61_000_000_000L);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * Counts rows in the local fix table through the content provider, closing the cursor before
	 * returning.
	 */
	private static int stored() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(ZuoBiaoTableMetaData.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int dot(MainActivity main) {
		// Index 2 of the compound drawables is the one right of the text; the shadow reports the
		// resource it was made from, so the test can tell green from red.
		return shadowOf(((TextView) main.findViewById(R.id.gpsstatus)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void onlyGpsFixesAreUploadedOthersTurnTheDotRed() throws Exception {
		final MainActivity main = login("13800000001");
		startGps();
		fix(LocationManager.GPS_PROVIDER, 30.0, 120.0, 0);
		// The first GPS fix is answered with zero distance, and the dot shows green.
		waitFor(() -> text(main, R.id.wanchenglvtx).equals("0公里/10公里"));
		assertEquals(R.drawable.green_btn, dot(main));
		fix(LocationManager.NETWORK_PROVIDER, 30.01, 120.0, 0);
		// A network fix is not uploaded, so there is no answer to wait for; idling the looper is
		// enough to update the dot.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.red_btn, dot(main));
		// 0.01 degree of longitude at latitude 30 is about 1.11 km × cos 30° ≈ 0.96 km, the
		// distance expected next.
		fix(LocationManager.GPS_PROVIDER, 30.0, 120.01, 1);
		// the network fix never reached the server: the path goes straight to the second GPS fix
		waitFor(() -> text(main, R.id.wanchenglvtx).equals("0.96公里/10公里"));
		assertEquals(R.drawable.green_btn, dot(main));
		// Every fix was sent at once, so nothing was kept locally.
		assertEquals(0, stored());
	}

	@Test
	public void fixKeptWhileServerIsDownIsSentLaterAndShowsInMyTrack() throws Exception {
		login("13800000001");
		ServiceController<BDGpsService> gps = startGps();
		// The port is kept so the server can restart at the same address the app uses.
		int port = server.port();
		server.stop();
		fix(LocationManager.GPS_PROVIDER, 30.0, 120.0, 0);
		// With the server down, the fix is kept in the local table.
		waitFor(() -> stored() == 1);
		server = ForestServer.start(port);
		// The old service is destroyed so that the new login's service handles the next fix.
		gps.destroy();
		final MainActivity main = login("13800000001");
		startGps();
		fix(LocationManager.GPS_PROVIDER, 30.01, 120.0, 1);
		// The live fix is answered even though the kept one has not been sent yet.
		waitFor(() -> text(main, R.id.wanchenglvtx).equals("0公里/10公里"));
		// the home screen's timer, without its 30 s wait
		TimerAction timer = ActionItems.timer;
		// Stops the scheduled run, sets its delay to zero and starts it again, so the send happens
		// now.
		timer.stopTimer();
		timer.delay = 0;
		timer.runTimer();
		waitFor(() -> stored() == 0);
		waitFor(() -> timer.mTimerTask != null); // it starts again after a send

		main.findViewById(R.id.sliding_list_guiji).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The title confirms that the My track page is shown.
		assertEquals(getString(R.string.people_guiji), text(main, R.id.action_bar_title_text));
		main.findViewById(R.id.guiji_look_btn).performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		GuiJiMap map = Robolectric.buildActivity(GuiJiMap.class, next[0]).setup().get();
		// The kept fix and the live one are 61 s apart, about 0.017 h, shown as 0.02 hours; 0.01
		// degree north gives 1.11 km.
		assertEquals("0.02小时", text(map, R.id.zaigangyouxiaoshijian));
		assertEquals("1.11公里", text(map, R.id.wanchenglvtx));
		List<LatLng> track = ((MapView) map.findViewById(R.id.baiduMapView)).getTrack();
		// The track holds the kept point first and the live one second.
		assertEquals(2, track.size());
		assertEquals(30.0, track.get(0).latitude, 1e-9);
		assertEquals(120.0, track.get(0).longitude, 1e-9);
		assertEquals(30.01, track.get(1).latitude, 1e-9);
	}

	/** The server lost its sessions: the next login stops the running service, so fixes go out with the new token. */
	@Test
	public void loginAfterLostSessionsRestartsTracking() throws Exception {
		login("13800000001");
		ServiceController<BDGpsService> gps = startGps(); // holds the first session's token
		RunningServiceInfo running = new RunningServiceInfo();
		// Registers the service as running with the ActivityManager shadow, so the login's check
		// finds it.
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), BDGpsService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		// Drops the server's sessions, so the running service's token is no longer valid.
		server.reset();
		final MainActivity main = login("13800000001");
		// The login stops the GPS service it found running.
		assertEquals(BDGpsService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		gps.destroy(); // as Android does on the stop; the start after it makes a new one
		startGps();
		fix(LocationManager.GPS_PROVIDER, 30.0, 120.0, 0);
		waitFor(() -> text(main, R.id.wanchenglvtx).equals("0公里/10公里"));
		fix(LocationManager.GPS_PROVIDER, 30.01, 120.0, 1);
		// Both fixes are answered, so the uploads carry the new session's token.
		waitFor(() -> text(main, R.id.wanchenglvtx).equals("1.11公里/10公里"));
	}

	@Test
	public void pickedDayWithoutFixesGivesToast() throws Exception {
		final MainActivity main = login("13800000001");
		startGps();
		fix(LocationManager.GPS_PROVIDER, 30.0, 120.0, 0);
		waitFor(() -> text(main, R.id.wanchenglvtx).equals("0公里/10公里"));
		main.findViewById(R.id.sliding_list_guiji).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picked day holds none of the server's fixes, so the screen shows a toast instead of
		// starting the map.
		look(main, 7);
		assertEquals("2024-03-07", text(main, R.id.guiji_time_text));
		waitFor(() -> "您当天没有轨迹信息！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Picks 2024-03-day in My track's date dialog and presses 查看. */
	private static void look(MainActivity main, int day) {
		// Opens the date dialog through its row; the dialog shows once the looper runs.
		main.findViewById(R.id.work_guiji_linerlayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 2 counts from zero, so it is the third month.
		picker.updateDate(2024, 2, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.guiji_look_btn).performClick();
	}

	private static GuiJiMap map(MainActivity main) throws Exception {
		// A one-element array lets the lambda store the started intent it finds.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(GuiJiMap.class, next[0]).setup().get();
	}

	/** Fixes sent later for two past days: a day with one fix has no hours or distance yet, not the day looked at before. */
	@Test
	public void dayWithOneFixShowsNoFiguresOfAnotherDay() throws Exception {
		MainActivity main = login("13800000001");
		// Entries are written straight into the local table, as if they had been kept while
		// offline.
		final Dao<ZuoBiaoEntry, Integer> dao = DataBaseHelper.getInstance(main).getZuoBiaoDao();
		dao.create(entry("30.0", "120.0", "2024-03-06 08:00:00"));
		dao.create(entry("30.01", "120.0", "2024-03-06 09:00:00"));
		dao.create(entry("30.0", "120.0", "2024-03-07 08:00:00"));
		// A delay of zero makes the offline sender run now instead of after its wait.
		ActionItems.lixian.delay = 0;
		ActionItems.lixian.runTimer();
		// The table empties once every entry has been accepted.
		waitFor(() -> dao.countOf() == 0);
		main.findViewById(R.id.sliding_list_guiji).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		look(main, 6);
		GuiJiMap map = map(main);
		// The first day's two fixes are an hour apart and 0.01 degree north of each other, giving
		// 1 hour and 1.11 km.
		assertEquals("1小时", text(map, R.id.zaigangyouxiaoshijian));
		assertEquals("1.11公里", text(map, R.id.wanchenglvtx));
		look(main, 7);
		map = map(main);
		// A day with one fix gets empty figures, not the ones left over from the day shown before.
		assertEquals("", text(map, R.id.zaigangyouxiaoshijian));
		assertEquals("", text(map, R.id.wanchenglvtx));
		assertEquals(1, ((MapView) map.findViewById(R.id.baiduMapView)).getTrack().size());
	}

	/** Leave My track (back) before its answer comes, and refresh home. */
	@Test
	public void leavingBeforeTheTrackAnswer() throws Exception {
		MainActivity main = login("13800000001");
		main.findViewById(R.id.sliding_list_guiji).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.guiji_look_btn).performClick();
		// Cancels the track request's wait; going back then leaves its answer with no page.
		ShadowDialog.getLatestDialog().cancel();
		main.findViewById(R.id.action_bar_back).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.action_bar_new).performClick();
		waitFor(() -> ShadowToast.showedToast("刷新成功!"));
		// Only the refresh answer shows, and the late track answer raises no toast.
		assertFalse(ShadowToast.showedToast("您当天没有轨迹信息！"));
	}

	/** The date dialog is open when the screen is made anew (e.g. turned): it stays usable. */
	@Test
	public void datePickerOutlivesRecreation() throws Exception {
		MainActivity main = login("13800000001");
		main.findViewById(R.id.sliding_list_guiji).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.work_guiji_linerlayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreates the activity while the date dialog is open.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The latest dialog is still showing, and confirming a date on it must not fail.
		assertTrue(picker.isShowing());
		picker.updateDate(2024, 2, 7);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refreshRestartsTheOneOffLineTimerAndStopStopsIt() throws Exception {
		MainActivity main = login("13800000001");
		TimerAction first = ActionItems.timer;
		// Login starts the home screen's timer.
		assertNotNull(first.mTimerTask);
		main.findViewById(R.id.action_bar_new).performClick();
		// Refresh stops the old timer and installs a new running one, so only one timer stays
		// active.
		assertNull(first.mTimerTask);
		assertNotNull(ActionItems.timer.mTimerTask);
		ActionItems.stoptimer();
		assertNull(ActionItems.timer.mTimerTask);
		// Waits for the refresh answer so that it lands within this test.
		waitFor(() -> ShadowToast.showedToast("刷新成功!"));
	}

	/** A session stored without an update interval leaves the upload timer off (the service keeps running). */
	@Test
	public void noIntervalLeavesTheUploadTimerOff() {
		// Stores a token with an empty update interval, the case this test covers.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_SP", Context.MODE_PRIVATE).edit()
				.putString("LOGIN_TOKEN", "t").putString("UPTIME", "").commit();
		MyService service = Robolectric.buildService(MyService.class,
				new Intent().putExtra("lat", 30.0).putExtra("longY", 120.0)).create().startCommand(0, 1).get();
		// With no interval, no upload task is scheduled.
		assertNull(service.mTimerTask);
	}

	@Test
	public void lixianSendsStoredEntriesAndKeepsWhatTheServerRefuses() throws Exception {
		MainActivity main = login("13800000001");
		final Dao<ZuoBiaoEntry, Integer> dao = DataBaseHelper.getInstance(main).getZuoBiaoDao();
		dao.create(entry("30.0", "120.0"));
		// A 0, 0 entry is refused by the stub server and must stay in the table.
		dao.create(entry("0", "0"));
		LixianService lixian = ActionItems.lixian;
		lixian.delay = 0;
		lixian.runTimer();
		// Only the refused entry remains.
		waitFor(() -> dao.countOf() == 1 && dao.queryForAll().get(0).getLat().equals("0"));
	}

	/**
	 * Same as the two-argument form, but with a given fix time.
	 */
	private ZuoBiaoEntry entry(String lat, String lng, String dwtime) {
		ZuoBiaoEntry z = entry(lat, lng);
		z.setDwtime(dwtime);
		return z;
	}

	private ZuoBiaoEntry entry(String lat, String lng) {
		ZuoBiaoEntry z = new ZuoBiaoEntry();
		z.setLat(lat);
		z.setLng(lng);
		z.setType("1");
		// The fix time defaults to t0, formatted as year-month-day hours:minutes:seconds.
		z.setDwtime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(t0)));
		return z;
	}

	/**
	 * Reads a string resource of the application under test.
	 */
	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
