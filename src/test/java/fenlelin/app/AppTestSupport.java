package fenlelin.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import stubserver.ApiServer;
import vdcs.app.AppApplication;
import vdcs.app.AppUA;

/**
 * Shared by the app's Robolectric tests: the stand-in API server on the config's port (a fresh state
 * per test), the main looper run until a condition holds, and plain HTTP to the server.
 */
public abstract class AppTestSupport {
	public static final String SERVER = "http://127.0.0.1:18080";
	protected ApiServer server;

	@Before
	public void startServer() {
		server = ApiServer.start(18080);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Volley answers on the main looper: run it (and its clock) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	public static byte[] get(String path) throws Exception {
		try (InputStream in = new URL(SERVER + path).openStream()) {
			return in.readAllBytes();
		}
	}

	public static JSONObject api(String path) throws Exception {
		return JSON.parseObject(new String(get(path), "utf-8"));
	}

	/** Logs the account in on the server and keeps the session as the login page does. */
	public static void loginAs(String account, String password) throws Exception {
		String hash = AppUA.buildHashcode();
		JSONObject data = api("/api/account/login.json?account=" + account + "&hashcode=" + hash
				+ "&password=" + AppUA.filterPassword(password, hash)).getJSONObject("data");
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		app.setSID(data.getString("sid"));
		app.setUID(data.getString("uid"));
	}

	/** Starts a page with its intent through its whole start (create, start, resume, visible). */
	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), c);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The next page the activity opened (waits for it). */
	public static Intent nextStarted(Activity a) throws InterruptedException {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
