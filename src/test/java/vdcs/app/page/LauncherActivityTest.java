package vdcs.app.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ApiServer;
import vdcs.app.R;

/**
 * The launch job: the manifest's launcher against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	static final String SERVER = "http://127.0.0.1:18080";
	ApiServer server;

	@Before
	public void start() {
		server = ApiServer.start(18080);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the activity the manifest declares as MAIN/LAUNCHER, the way Android starts the app. */
	static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("fenlelin.app");
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Volley answers on the main looper: run it (and its clock) until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	static byte[] get(String path) throws Exception {
		try (InputStream in = new URL(SERVER + path).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void currentVersionGoesOnToLogin() throws Exception {
		Activity a = launch();
		assertEquals(LauncherActivity.class, a.getClass());
		assertEquals("V1.0.0", ((TextView) a.findViewById(R.id.launcher_version)).getText().toString());
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("fenlelin.app.page.account.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void belowMinVersionOffersUpdateAndDownloadsIt() throws Exception {
		get("/admin/version.json?version=2.0.0&min=2.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本过低，已无法正常使用\n请立即更新", ((TextView) dialog.findViewById(R.id.ui_alertdialog_txt)).getText().toString());

		dialog.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		byte[] expected = get("/files/fenlelin-2.0.0.apk");
		File apk = new File(Environment.getExternalStorageDirectory(), "download/1.0.0");
		waitFor(() -> apk.length() == expected.length);
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
