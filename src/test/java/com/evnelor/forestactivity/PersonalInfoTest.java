/*
 * Checks the personal-info page opened from the main screen's side menu. The page shows the
 * logged-in employee's details, changes the avatar from the album or the camera and uploads it,
 * and sends the user back to login when the session has expired. Each test logs in first. The
 * avatar tests report external storage as mounted and delete the image directory afterwards.
 */
package com.evnelor.forestactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.fragment.HomeFragment;
import com.evnelor.forestactivity.fragment.SettingFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PersonalInfoTest extends ServerTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static MainActivity openPersonal(String phone) throws Exception {
		MainActivity main = login(phone);
		main.findViewById(R.id.sliding_list_personal).performClick();
		// The menu click posts the fragment change, and idling makes the page exist before the
		// caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void showsOwnDetailsAndBackGoesHome() throws Exception {
		final MainActivity main = openPersonal("13800000003");
		// The details arrive asynchronously, so a non-empty name field marks the answer as shown.
		waitFor(() -> text(main, R.id.selfName_text).length() > 0);
		assertEquals("青山国有林场", text(main, R.id.companyName_text));
		assertEquals("1", text(main, R.id.companyNum_text));
		assertEquals("13800000003", text(main, R.id.phoneNum_text));
		assertEquals("王强", text(main, R.id.selfName_text));
		assertEquals("西山巡护队", text(main, R.id.depart_name_text));
		assertEquals("队长", text(main, R.id.position_name));
		main.findViewById(R.id.action_bar_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}

	/** 相册选一张图：缩放、存到/sdcard/xstImage/head.jpg、上传，菜单头像和服务器的下一次应答都是新头像 */
	@Test
	public void albumAvatarIsPostedAndShownInMenu() throws Exception {
		final MainActivity main = openPersonal("13800000001");
		waitFor(() -> text(main, R.id.selfName_text).length() > 0);
		// The avatar is written to external storage, so storage is reported as mounted before the
		// picture is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = File.createTempFile("pick", ".png");
		// The source image is 300 by 240; the menu avatar built from it is expected to be 200
		// wide.
		writeImage(picked, 300, 240);
		try {
			main.findViewById(R.id.self_img).performClick();
			// Item 0 of the chooser dialog starts an ACTION_GET_CONTENT pick; item 1, used in the
			// camera test, starts the camera.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
			// The album's answer is handed back by hand as a file URI pointing at the temporary
			// image.
			shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			final ImageView head = (ImageView) main.findViewById(R.id.sliding_list_head);
			waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
			String url = main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS).getString("PHOTO", "");
			// The PHOTO preference must hold a URL under the server's uploads path; the URL is the
			// failure message if it does not.
			assertTrue(url, url.startsWith("https://" + UrlEntry.ip + "/uploads/"));
			assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
			main.findViewById(R.id.sliding_list_personal).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> ((ImageView) main.findViewById(R.id.self_img)).getDrawable() instanceof BitmapDrawable);
			// A fresh login must show the picture again, this time from the server's answer for
			// the session.
			final ImageView next = (ImageView) login("13800000001").findViewById(R.id.sliding_list_head);
			waitFor(() -> next.getDrawable() instanceof BitmapDrawable); // the picture kept with the session
		} finally {
			picked.delete();
			cleanSdcard();
		}
	}

	/** 拍照：取消时什么也不发；拍好后读回相机存下的照片并上传 */
	@Test
	public void cameraAvatarOnlyAfterOk() throws Exception {
		final MainActivity main = openPersonal("13800000002");
		waitFor(() -> text(main, R.id.selfName_text).length() > 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final SharedPreferences sp = main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
		try {
			main.findViewById(R.id.self_img).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
			Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera is told to write to the fixed head.jpg path, which the test fills itself
			// further down.
			assertEquals("/sdcard/xstImage/head.jpg", output.getPath());
			shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
			shadowOf(Looper.getMainLooper()).idle();
			// Reading with the default x shows that PHOTO is stored and still empty after the
			// cancel, so nothing was uploaded.
			assertEquals("", sp.getString("PHOTO", "x"));
			main.findViewById(R.id.self_img).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			camera = shadowOf(main).getNextStartedActivityForResult();
			// Writes the 1600 by 1200 photo the camera would have saved before the OK result is
			// delivered.
			writeImage(new File(output.getPath()), 1600, 1200);
			shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
			waitFor(() -> sp.getString("PHOTO", "").contains("/uploads/"));
		} finally {
			cleanSdcard();
		}
	}

	@Test
	public void deadTokenGoesToLogin() throws Exception {
		MainActivity main = login("13800000001");
		// After server.reset() the next request on this token is expected to be answered as an
		// expired session.
		server.reset();
		main.findViewById(R.id.sliding_list_personal).performClick();
		final ShadowActivity sa = shadowOf(main);
		waitFor(() -> sa.peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		// The token is cleared to an empty string rather than removed, as the x default shows.
		assertEquals("", main.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS).getString("LOGIN_TOKEN", "x"));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	/** 会话失效的应答到达前已离开本页（去了设置）：应用照常运行 */
	@Test
	public void deadTokenAnsweredAfterLeavingIsDropped() throws Exception {
		MainActivity main = login("13800000001");
		server.reset();
		main.findViewById(R.id.sliding_list_personal).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.sliding_list_setting).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// Waits one second of wall time so the late expired-session answer arrives while
		// SettingFragment is showing.
		final long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment);
	}

	private static void writeImage(File f, int w, int h) throws Exception {
		// Creates the parent directories so a path such as /sdcard/xstImage/head.jpg can be
		// written.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** 程序把头像写在/sdcard/xstImage（老Android的路径），测试后删掉 */
	private static void cleanSdcard() {
		// Deletion goes innermost first because File.delete removes a directory only when it is
		// empty.
		new File("/sdcard/xstImage/head.jpg").delete();
		new File("/sdcard/xstImage").delete();
		new File("/sdcard").delete();
	}
}
