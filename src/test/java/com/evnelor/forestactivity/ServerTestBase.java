package com.evnelor.forestactivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.ForestServer;

/**
 * Starts the server replacement once (at the port that UrlEntry.ip names), resets it before each
 * test, and drives the app as a user does.
 */
@RunWith(ServerTestBase.Runner.class)
public abstract class ServerTestBase {
	/**
	 * Robolectric with the app's Apache httpclient 4.5 taken whole from the class path: android-all holds a few
	 * older org.apache.http.conn.ssl classes that would otherwise stand in for httpclient's and break https.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	protected static ForestServer server;

	@Before
	public void resetServer() throws Exception {
		if (server == null) {
			server = ForestServer.start(Integer.parseInt(UrlEntry.ip.substring(UrlEntry.ip.indexOf(':') + 1)));
		}
		server.reset();
	}

	/** Lets answers still on their way arrive in the test that asked for them. */
	@After
	public void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the condition holds (background calls post their answers there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Steps of a test that run in a changed server setting. */
	protected interface Step {
		void run() throws Exception;
	}

	/** Runs the steps with the server replacement stopped, then starts it again on the same port. */
	protected static void whileServerDown(Step step) throws Exception {
		int port = server.port();
		server.stop();
		try {
			step.run();
		} finally {
			server = ForestServer.start(port);
		}
	}

	/** Runs the steps against the server reset from an edited copy of its seed (the forest.seed setting). */
	protected static void withSeed(Consumer<JsonObject> edit, Step step) throws Exception {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		edit.accept(seed);
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("forest.seed", file.getPath());
		try {
			server.reset();
			step.run();
		} finally {
			System.clearProperty("forest.seed");
			file.delete();
		}
	}

	/** Rows that a list shows: what its adapter last told it, less its header and footer. */
	protected static int shownRows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Fills the login screen and presses the button. */
	protected static void typeLogin(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_edit_com_code)).setText("qslc");
		((EditText) login.findViewById(R.id.login_edit_user)).setText(phone);
		((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Logs in as a seeded employee (password 123456) and returns the main screen that opens. */
	protected static MainActivity login(String phone) throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeLogin(login, phone, "123456");
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		while (next != null && !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
			next = shadowOf(login).getNextStartedActivity();
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}
}
