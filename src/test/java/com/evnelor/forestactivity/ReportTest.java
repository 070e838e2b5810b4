/*
 * Covers incident reports from the side menu through filing, listing, detail and reply, and
 * sending while offline. The nested OldGpsStatus shadow lets the form register its GPS status
 * listener. Album answers as the media provider, so the camera and album paths have a picture to
 * return. Helpers open a report type from the menu, build InfoNewActivity from the intent the list
 * started, fill form rows by position and pass picker results back by hand. clean() runs after
 * each test because the report tables, the timer and Bimp's photo lists are static or shared and
 * outlive an activity.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnelor.forestactivity.db.DataBaseHelper;
import com.evnelor.forestactivity.entity.InfoContent;
import com.evnelor.forestactivity.entity.InfoImage;
import com.evnelor.forestactivity.entity.InfoType;
import com.evnelor.forestactivity.fragment.HomeFragment;
import com.evnelor.forestactivity.fragment.InfoFragment;
import com.evnelor.forestactivity.lixian.TimerAction;
import com.evnelor.forestactivity.ui.DateTimePickerDialog;
import com.evnelor.forestactivity.util.Bimp;
import com.evnelor.forestactivity.util.Utils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.ForestServer;

/** Incident reports: types in the menu, the list, the form with photos and place, detail and reply, offline. */
@Config(shadows = ReportTest.OldGpsStatus.class)
public class ReportTest extends ServerTestBase {

	/** The app targets an old Android, where GpsStatus listeners are still taken (Robolectric refuses them above API 30). */
	@Implements(LocationManager.class)
	public static class OldGpsStatus extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Returns true without keeping the listener, so the registration succeeds but no
			// status events reach it.
			return true;
		}
	}

	/** The media store: the album holds one picture in the folder "Camera"; a scanned file keeps its file URI. */
	public static class Album extends ContentProvider {
		/**
		 * Path of the one picture every query returns; tests set it before the album screen is
		 * opened.
		 */
		static String picture;
		public boolean onCreate() { return true; }
		/**
		 * Any call, whatever its method, answers with a file URI for the path passed as arg,
		 * stored under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Every query, whatever its arguments, gets one row with the picture path in _data and
			// Camera as the bucket name.
			MatrixCursor c = new MatrixCursor(new String[] { "_data", "bucket_display_name" });
			c.addRow(new Object[] { picture, "Camera" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Reports kept for later stay in the shared database otherwise. */
	@After
	public void clean() throws Exception {
		// The timer is static and outlives the test, so it is stopped before the tables are
		// emptied.
		ActionItems.stoptimer();
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.getInfoContentDao().deleteBuilder().delete();
		db.getImageDao().deleteBuilder().delete();
		// Bimp's path and bitmap lists and its max are static, so they are reset for the next
		// test.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	private static String text(Object o, int id) {
		// Accepts either an Activity or a View as the place to search.
		View v = o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the menu row of a report type and returns its list. */
	private static ExpandableListView openType(final MainActivity main, final String name) throws Exception {
		final ViewGroup rows = (ViewGroup) main.findViewById(R.id.sliding_list_guiji).getParent();
		// A one-element array lets the polling lambda hand the found row out.
		final View[] row = new View[1];
		// Type rows appear asynchronously as siblings of the track row, so the search is retried
		// until a row with the name exists; the last match wins.
		waitFor(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.sliding_list_item_text);
				if (t != null && t.getText().toString().equals(name)) {
					row[0] = rows.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		row[0].performClick();
		idle();
		// The title shown in the content frame must match the tapped type.
		assertEquals(name, text(main.findViewById(R.id.content_frame), R.id.action_bar_title_text));
		return (ExpandableListView) main.findViewById(R.id.info_framgment_xlistview);
	}

	/** Presses "new" in the list and builds the form it starts. */
	private static Intent newIntent;

	private static ActivityController<InfoNewActivity> newReport(MainActivity main) {
		main.findViewById(R.id.action_bar_new).performClick();
		// The intent is kept in newIntent so that a later receiveResult on the main activity can
		// name it.
		newIntent = started(main);
		return Robolectric.buildActivity(InfoNewActivity.class, newIntent).setup();
	}

	/** The form's row views in order (edit boxes and pickers). */
	private static TextView field(Activity form, int n) {
		// Row n of the form layout wraps its widget in one more group, hence the two getChildAt
		// levels.
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) form.findViewById(R.id.new_info_new_lay)).getChildAt(n)).getChildAt(0);
		// Each row holds one of four widget kinds; the first id found decides, and null means none
		// matched.
		for (int id : new int[] { R.id.diary_form_single_edit, R.id.diary_form_multi_edit, R.id.diary_form_timebox_tv_content, R.id.info_type_item_text }) {
			if (row.findViewById(id) != null) {
				return (TextView) row.findViewById(id);
			}
		}
		return null;
	}

	/** Taps a picker field and hands its answer back to the form. */
	private static void pick(Activity form, int n, Class<? extends Activity> picker, java.util.function.Consumer<Activity> choose) {
		field(form, n).performClick();
		// The picker was started for a result, so it is built from that intent, the choice is
		// made, and its code and intent are passed back to the form.
		IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(picker, started.intent).setup().get();
		choose.accept(p);
		idle();
		shadowOf(form).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** The activity the app started last. */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static int groups(ExpandableListView list) {
		// Returns -1 while no adapter is set, so waiting for 0 groups means the list has loaded
		// and is empty.
		return list.getExpandableListAdapter() == null ? -1 : list.getExpandableListAdapter().getGroupCount();
	}

	/** Taps the first report in the list (below the list's pull-to-refresh header). */
	private static void tapFirst(ExpandableListView list) {
		// The click uses the flat position of group 0, child 0, found through its packed position,
		// together with a freshly built child view.
		list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list),
				list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
	}

	private static void tapRow(AdapterView<?> list, int position) {
		// The adapter's own view for the position is passed, so listeners that read the clicked
		// view see a real row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static File picture(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Writes a small 40 by 60 JPEG so the app finds a decodable image at that path.
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Adds a photo through the grid's "add" cell: from the camera, or else from the album. */
	private static void addPhoto(ActivityController<InfoNewActivity> c, boolean camera) throws Exception {
		InfoNewActivity form = c.get();
		AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.diary_activity_new_gridView);
		// The add cell is the grid's last cell.
		tapRow(grid, grid.getAdapter().getCount() - 1);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The album provider is registered under the media authority before either path queries
		// it.
		Robolectric.setupContentProvider(Album.class, "media");
		if (camera) {
			// The camera directory under external storage is created before the camera option is
			// tapped.
			new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
			popup.findViewById(R.id.item_popupwindows_camera).performClick();
			// The form goes through pause and stop as if covered by the camera, and comes back
			// through restart and resume below.
			c.pause().stop();
			IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
			// The picture is written where the intent's EXTRA_OUTPUT points, as a camera would do.
			picture(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
		} else {
			Album.picture = picture(Environment.getExternalStorageDirectory() + "/DCIM/Camera/album.jpg").getPath();
			popup.findViewById(R.id.item_popupwindows_Photo).performClick();
			c.pause().stop();
			Activity album = Robolectric.buildActivity(TestPicActivity.class, started(form)).setup().get();
			tapRow((AdapterView<?>) album.findViewById(R.id.gridview), 0);
			tapRow((AdapterView<?>) album.findViewById(R.id.gridview), 0);
			album.findViewById(R.id.bt).performClick();
			assertTrue(album.isFinishing());
		}
		// Records how many paths are queued, then waits after resume until the same number of
		// bitmaps is loaded.
		final int n = Bimp.drr.size();
		c.restart().resume();
		waitFor(() -> Bimp.bmp.size() == n);
	}

	/** Files a 病虫害 report (its radio keeps the default), with a picture from the album if asked, and returns the form. */
	private static ActivityController<InfoNewActivity> fileSimple(MainActivity main, boolean photo) throws Exception {
		openType(main, "病虫害");
		ActivityController<InfoNewActivity> c = newReport(main);
		field(c.get(), 0).setText("马尾松");
		field(c.get(), 2).setText("30");
		field(c.get(), 3).setText("松材线虫");
		if (photo) {
			addPhoto(c, false);
		}
		// Send is pressed but the form is returned unfinished, so callers wait for it to finish.
		c.get().findViewById(R.id.action_bar_new).performClick();
		return c;
	}

	@Test
	public void reportWithEveryFieldKindAndTwoPhotosShowsInListAndDetail() throws Exception {
		MainActivity main = login("13800000002");
		final ExpandableListView list = openType(main, "森林火情");
		// Zero groups means the list loaded empty; -1 would mean no adapter yet.
		waitFor(() -> groups(list) == 0);
		final ActivityController<InfoNewActivity> c = newReport(main);
		final InfoNewActivity form = c.get();
		// This type's form has nine rows, and the unit label next to the area comes from the type.
		assertEquals(9, ((ViewGroup) form.findViewById(R.id.new_info_new_lay)).getChildCount());
		assertEquals("亩", text(form, R.id.info_type_item_count));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		// A simulated GPS fix fills the place line once the looper runs.
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		assertEquals("定位成功", text(form, R.id.info_new_address));

		field(form, 0).setText("东山三号林班");
		field(form, 1).setText("13800000002");
		assertEquals("一般", field(form, 2).getText().toString());
		// The radio picker's second row replaces the default shown in row 2.
		pick(form, 2, InfoNewRadioActivity.class, p -> tapRow((ListView) p.findViewById(R.id.info_framgment_xlistview), 1));
		pick(form, 3, InfoNewRadioMoreActivity.class, p -> {
			ListView l = (ListView) p.findViewById(R.id.info_framgment_xlistview);
			tapRow(l, 0);
			// Row 3 is tapped twice; the detail text below shows only row 0's cause in the result.
			tapRow(l, 3);
			tapRow(l, 3);
			p.findViewById(R.id.action_bar_new).performClick();
		});
		pick(form, 4, InfoNewAddressActivity.class, p -> {
			((Spinner) p.findViewById(R.id.province_spinner)).setSelection(1);
			// The looper is idled after each spinner so the next spinner is filled before it is
			// set.
			idle();
			((Spinner) p.findViewById(R.id.city_spinner)).setSelection(1);
			idle();
			((Spinner) p.findViewById(R.id.county_spinner)).setSelection(2);
			idle();
			((EditText) p.findViewById(R.id.display_edit)).setText("望松街道");
			p.findViewById(R.id.action_bar_new).performClick();
		});
		field(form, 5).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so month 2 shows as March: 2024-03-07 in the detail.
		date.updateDate(2024, 2, 7);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		field(form, 6).performClick();
		DateTimePickerDialog time = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		// The date-time dialog takes the same zero-based month plus hour and minute, giving
		// 2024-03-07 09:05.
		time.updateDate(2024, 2, 7, 9, 5);
		time.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		field(form, 7).setText("12.5");
		field(form, 8).setText("火势已控制");
		addPhoto(c, true);
		addPhoto(c, false);
		// One camera photo, one album photo and the add cell make three grid cells.
		assertEquals(3, ((AdapterView<?>) form.findViewById(R.id.diary_activity_new_gridView)).getAdapter().getCount());

		form.findViewById(R.id.action_bar_new).performClick();
		waitFor(() -> form.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The form's result code is then delivered to main with the saved newIntent, after which
		// the list is expected to show the report.
		assertEquals(20, shadowOf(form).getResultCode());
		// The album picture must still exist on disk after sending.
		assertTrue(new File(Album.picture).exists());
		shadowOf(main).receiveResult(newIntent, 20, null);
		waitFor(() -> groups(list) == 1);
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("李娜", text(row, R.id.info_list_name_text));
		assertEquals("回复：0", text(row, R.id.info_list_type_text2));
		assertTrue(text(row, R.id.info_list_type_text).contains("火情等级 : 较大"));

		tapFirst(list);
		final Activity detail = Robolectric.buildActivity(InfoDetailActivity.class, started(main)).setup().get();
		waitFor(() -> ((AdapterView<?>) detail.findViewById(R.id.gridview)).getAdapter().getCount() == 2);
		assertEquals("李娜", text(detail, R.id.info_detail_name));
		assertEquals("定位成功", text(detail, R.id.info_detail_address));
		// The description from row 8 is listed third, ahead of the picker rows; the region joins
		// the three spinner choices with the typed street.
		assertEquals("火点名称 : 东山三号林班\n联系电话 : 13800000002\n现场描述 : 火势已控制\n火情等级 : 较大\n起火原因 : 雷击,\n"
				+ "所在地区 : 浙江省丽水市景宁畲族自治县望松街道\n发现日期 : 2024-03-07\n扑灭时间 : 2024-03-07 09:05\n过火面积 : 12.5",
				text(detail, R.id.info_detail_content));
	}

	@Test
	public void replyPickedFromQuickRepliesShowsUnderTheReport() throws Exception {
		MainActivity main = login("13800000001");
		final InfoNewActivity form = fileSimple(main, false).get();
		waitFor(() -> form.isFinishing());
		final ExpandableListView list = openType(main, "病虫害");
		waitFor(() -> groups(list) == 1);
		tapFirst(list);
		final Activity detail = Robolectric.buildActivity(InfoDetailActivity.class, started(main)).setup().get();
		waitFor(() -> text(detail, R.id.info_detail_reply_num).equals("回复：0"));
		detail.findViewById(R.id.wor_replay_up).performClick();
		// An empty reply is refused with a toast before anything is sent.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.wor_replay_quick).performClick();
		AlertDialog quick = (AlertDialog) ShadowDialog.getLatestDialog();
		// Quick reply item 0 only fills the edit box; it is sent by the second tap on
		// wor_replay_up.
		shadowOf(quick).clickOnItem(0);
		assertEquals("非常不错，有任何问题及时沟通！", text(detail, R.id.wor_replay_edite));
		detail.findViewById(R.id.wor_replay_up).performClick();
		final ListView replies = (ListView) detail.findViewById(R.id.info_task_detail_replay_list);
		// The reply list fills asynchronously, and then the count label reads one.
		waitFor(() -> replies.getAdapter().getCount() == 1);
		assertEquals("回复：1", text(detail, R.id.info_detail_reply_num));
		View reply = replies.getAdapter().getView(0, null, replies);
		assertEquals("张伟", text(reply, R.id.work_replay_name));
		assertEquals("非常不错，有任何问题及时沟通！", text(reply, R.id.work_replay_content));
	}

	@Test
	public void reportFiledWhileServerIsDownIsSentByTheTimerLater() throws Exception {
		MainActivity main = login("13800000001");
		// The port is saved so the server can be started again at the address the app already
		// uses.
		int port = server.port();
		server.stop();
		final InfoNewActivity form = fileSimple(main, true).get();
		waitFor(() -> form.isFinishing());
		// With the server stopped the form still finishes, and the report is kept in the database
		// together with its photo.
		assertEquals("网络连接失败，已放入后台提交!", ShadowToast.getTextOfLatestToast());
		final DataBaseHelper db = DataBaseHelper.getInstance(main);
		InfoContent stored = db.getInfoContentDao().queryForAll().get(0);
		assertEquals("2", stored.getId());
		// The kept content is a JSON object keyed by row label, including the radio's default
		// value.
		assertEquals("{\"树种\":\"马尾松\",\"危害描述\":\"松材线虫\",\"危害程度\":\"轻度\",\"受害面积\":\"30\"}", stored.getContent());
		InfoImage img = db.getImageDao().queryForAll().get(0);
		assertEquals("0", img.getContent_id());

		server = ForestServer.start(port);
		main = login("13800000001");
		// The timer started by login is stopped, given zero delay and run again, so the kept
		// report goes out at once.
		TimerAction timer = ActionItems.timer;
		timer.stopTimer();
		timer.delay = 0;
		timer.runTimer();
		// Both tables must be empty once the upload succeeds.
		waitFor(() -> db.getInfoContentDao().countOf() == 0 && db.getImageDao().countOf() == 0);
		// The photo file stays on disk after the upload.
		assertTrue(new File(Album.picture).exists());
		final ExpandableListView list = openType(main, "病虫害");
		waitFor(() -> groups(list) == 1);
		tapFirst(list);
		final Activity detail = Robolectric.buildActivity(InfoDetailActivity.class, started(main)).setup().get();
		waitFor(() -> ((AdapterView<?>) detail.findViewById(R.id.gridview)).getAdapter().getCount() == 1);
		assertTrue(text(detail, R.id.info_detail_content).startsWith("树种 : 马尾松"));
	}

	/** An older version's database (its tables without today's fields) is upgraded to the current fields. */
	@Test
	public void olderDatabaseTakesTheCurrentFields() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Builds the app's database file by hand with four tables that hold only an id column, and
		// marks it as version 1.
		SQLiteDatabase old = app.openOrCreateDatabase(DataBaseHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
		for (String table : new String[] { "infotype", "infocontent", "infoimage", "infoimagecontent" }) {
			old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY)");
		}
		old.setVersion(1);
		old.close();
		// Opening it through DataBaseHelper must bring the tables up to date, so that writing and
		// reading needaddress works.
		DataBaseHelper db = new DataBaseHelper(app);
		InfoType type = new InfoType();
		type.setId(9);
		type.setName("火情");
		type.setNeedaddress("1");
		db.getInfoDao().createOrUpdate(type);
		assertEquals("1", db.getInfoDao().queryForId(9).getNeedaddress());
		db.close();
	}

	@Test
	public void emptyRequiredFieldIsRefusedAndEmptyOptionalOneIsNot() throws Exception {
		MainActivity main = login("13800000001");
		openType(main, "病虫害");
		final InfoNewActivity form = newReport(main).get();
		assertEquals("必填", field(form, 0).getHint().toString());
		assertEquals("选填", field(form, 3).getHint().toString());
		field(form, 0).setText("马尾松");
		field(form, 3).setText("松材线虫");
		form.findViewById(R.id.action_bar_new).performClick();
		// Row 2 is still empty, so sending is refused while the button stays enabled and the photo
		// grid stays visible.
		assertEquals("请把各项填写完整", ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.action_bar_new).isEnabled());
		assertEquals(View.VISIBLE, form.findViewById(R.id.diary_activity_new_gridView).getVisibility());
		field(form, 2).setText("30");
		// An empty optional row does not block sending.
		field(form, 3).setText("");
		form.findViewById(R.id.action_bar_new).performClick();
		waitFor(form::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullViewDeletesThePhotoFromTheForm() throws Exception {
		MainActivity main = login("13800000001");
		openType(main, "病虫害");
		ActivityController<InfoNewActivity> c = newReport(main);
		addPhoto(c, true);
		AdapterView<?> grid = (AdapterView<?>) c.get().findViewById(R.id.diary_activity_new_gridView);
		// Tapping the photo cell opens the full view with the photo's index in ID.
		tapRow(grid, 0);
		Intent full = started(c.get());
		assertEquals(0, full.getIntExtra("ID", -1));
		Activity photo = Robolectric.buildActivity(PhotoActivity.class, full).setup().get();
		photo.findViewById(R.id.photo_bt_del).performClick();
		assertTrue(photo.isFinishing());
		// After the form resumes, Bimp holds no path and the grid shows only its add cell.
		c.pause().stop().restart().resume();
		assertTrue(Bimp.drr.isEmpty());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void tappingTheFilledPlaceClearsItAndRefusedReportIsKeptWithItsPhoto() throws Exception {
		MainActivity main = login("13800000001");
		openType(main, "病虫害");
		ActivityController<InfoNewActivity> c = newReport(main);
		InfoNewActivity form = c.get();
		TextView place = (TextView) form.findViewById(R.id.info_new_address);
		assertEquals("定位失败", place.getText().toString());
		// With no fix the place line shows the failure text, and one tap empties it.
		place.performClick();
		assertEquals("", place.getText().toString());
		place.performClick();
		field(form, 0).setText("马尾松");
		field(form, 2).setText("30");
		field(form, 3).setText("松材线虫");
		addPhoto(c, true);
		// With a type id the server refuses, the report is kept in the database with isflag "1"
		// and its one photo.
		Utils.setTypeId("9");
		form.findViewById(R.id.action_bar_new).performClick();
		waitFor(() -> "上报类型不存在".equals(ShadowToast.getTextOfLatestToast()));
		InfoContent kept = DataBaseHelper.getInstance(main).getInfoContentDao().queryForAll().get(0);
		assertEquals("1", kept.getIsflag());
		assertEquals(1, kept.getInfoimage().size());
		c.destroy();
	}

	@Test
	public void listWithAnExpiredSessionToastsOnceAndOpensLogin() throws Exception {
		MainActivity main = login("13800000001");
		openType(main, "森林火情");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the first list's answer is in
		server.reset();
		// Toasts are reset so the count below sees only those caused by the expired answer.
		ShadowToast.reset();
		openType(main, "森林火情");
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// Sleeps and then idles so that a second toast would have time to appear before exactly
		// one is counted.
		Thread.sleep(300);
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void cancelledCameraAndVanishedAlbumPictureAddNoPhoto() throws Exception {
		MainActivity main = login("13800000001");
		openType(main, "病虫害");
		ActivityController<InfoNewActivity> c = newReport(main);
		InfoNewActivity form = c.get();
		AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.diary_activity_new_gridView);
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		Robolectric.setupContentProvider(Album.class, "media");
		// With no photos yet, the add cell is at position 0.
		tapRow(grid, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
		// A cancelled camera adds no path to Bimp.
		shadowOf(form).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertTrue(Bimp.drr.isEmpty());
		// the album still lists a picture that is deleted before the form reads it
		Album.picture = picture(Environment.getExternalStorageDirectory() + "/DCIM/Camera/gone.jpg").getPath();
		tapRow(grid, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		c.pause().stop();
		Activity album = Robolectric.buildActivity(TestPicActivity.class, started(form)).setup().get();
		tapRow((AdapterView<?>) album.findViewById(R.id.gridview), 0);
		tapRow((AdapterView<?>) album.findViewById(R.id.gridview), 0);
		album.findViewById(R.id.bt).performClick();
		// The picture is deleted after it is chosen but before the form resumes and reads it.
		new File(Album.picture).delete();
		c.restart().resume();
		// Loading is over when max catches up with the number of paths; the grid then holds only
		// its add cell.
		waitFor(() -> Bimp.max == Bimp.drr.size());
		assertEquals(1, grid.getAdapter().getCount());
	}

	private static int icon(ListView list, int row) {
		// Reads which drawable resource the row's check icon was created from.
		return shadowOf(list.getChildAt(row).findViewById(R.id.info_select_image).getBackground()).getCreatedFromResId();
	}

	@Test
	public void multiPickerStartsFromASingleDefaultAndShowsEachTap() throws Exception {
		// The default names the fourth item, so row 3 starts checked.
		Intent ask = new Intent().putExtra("pos", 3).putExtra("title", "起火原因").putExtra("defalt", "原因不明")
				.putStringArrayListExtra("item", new ArrayList<String>(Arrays.asList("雷击", "野外用火", "电线故障", "原因不明")));
		Activity p = Robolectric.buildActivity(InfoNewRadioMoreActivity.class, ask).setup().get();
		ListView l = (ListView) p.findViewById(R.id.info_framgment_xlistview);
		idle();
		assertEquals(R.drawable.check_selected, icon(l, 3));
		tapRow(l, 0);
		idle();
		assertEquals(R.drawable.check_selected, icon(l, 0));
		p.findViewById(R.id.action_bar_new).performClick();
		// The result lists the checked items in row order, each followed by a comma.
		assertEquals("雷击,原因不明,", shadowOf(p).getResultIntent().getStringExtra("checkItem"));
	}

	private static void tapChild(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		// A null view is passed; the position alone selects the child.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	@Test
	public void selectorKeepsEachPickAndFindsTheRightNamesake() throws Exception {
		// Before the block runs, the seed gets a copy of the second employee with a new id and
		// phone in department 2, so two people share one name.
		withSeed(seed -> {
			JsonObject twin = seed.getAsJsonArray("employees").get(1).getAsJsonObject().deepCopy();
			twin.addProperty("id", "6");
			twin.addProperty("phone", "13800000006");
			twin.addProperty("department", "2");
			seed.getAsJsonArray("employees").add(twin);
		}, () -> {
			login("13800000001");
			// several picks: 东山巡护队 张伟, 李娜, 陈静; 西山巡护队 王强, 赵敏, 李娜
			Activity s = Robolectric.buildActivity(InfoSelectorActivity.class, new Intent().putExtra("isInfo", true)).setup().get();
			final ExpandableListView people = (ExpandableListView) s.findViewById(R.id.work_task_new_select_listview);
			waitFor(() -> people.getExpandableListAdapter() != null);
			// Child 1 of group 0 is tapped twice and drops out, so the bar ends with two views and
			// the group 1 pick second.
			tapChild(people, 0, 1);
			tapChild(people, 1, 0);
			tapChild(people, 0, 1);
			ViewGroup bar = (ViewGroup) s.findViewById(R.id.com_select_view);
			assertEquals(2, bar.getChildCount());
			assertEquals("王强", ((TextView) bar.getChildAt(1)).getText().toString());
			// one pick from the search: the first of the two 李娜
			Activity one = Robolectric.buildActivity(InfoSelectorActivity.class, new Intent()).setup().get();
			final AutoCompleteTextView search = (AutoCompleteTextView) one.findViewById(R.id.info_search_edite_text);
			waitFor(() -> search.getAdapter() != null);
			search.setText("李");
			waitFor(() -> search.getAdapter().getCount() == 2);
			search.getOnItemClickListener().onItemClick(null, null, 0, 0);
			// The first suggestion maps to id 2, not the copy's id 6.
			assertEquals("2", shadowOf(one).getResultIntent().getStringExtra("receiveId"));
		});
	}

	@Test
	public void searchPickKeepsEveryReporterInTheSuggestions() throws Exception {
		// Two employees each file one report of the same type, giving one group with two children.
		InfoNewActivity form = fileSimple(login("13800000001"), false).get();
		waitFor(form::isFinishing);
		MainActivity main = login("13800000002");
		form = fileSimple(main, false).get();
		waitFor(form::isFinishing);
		final ExpandableListView list = openType(main, "病虫害");
		waitFor(() -> groups(list) == 1 && list.getExpandableListAdapter().getChildrenCount(0) == 2);
		final AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.info_search_edite_text);
		search.setText("张");
		waitFor(() -> search.getAdapter().getCount() == 1);
		// Picking a reporter from the search narrows the list to one report but leaves both names
		// among the suggestions.
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(2, search.getAdapter().getCount());
	}

	/** Pulls the list down and goes home before the answer is in. */
	private static void refreshAndLeave(MainActivity main) throws Exception {
		((InfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		// onRefresh is called directly instead of a pull, and back leaves before the answer; the
		// sleep and idle let the answer arrive after the list is gone.
		main.findViewById(R.id.action_bar_back).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		Thread.sleep(300);
		idle();
	}

	@Test
	public void answerReachingAListThatWasLeftIsDropped() throws Exception {
		MainActivity main = login("13800000001");
		openType(main, "森林火情");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.reset(); // the session is gone: the answer is -1
		refreshAndLeave(main);
		whileServerDown(() -> { // no answer at all
			openType(main, "森林火情");
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			refreshAndLeave(main);
			// Whether the answer was an expired session or never came, the app stays on
			// HomeFragment.
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		});
	}
}
