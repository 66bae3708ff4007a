/*
 * Launches the app as the system does, by resolving the launch intent for package fenlelin.app and
 * building that activity. It then checks the launcher against the API server. With the served
 * version current, the launcher shows V1.0.0, starts the login activity and finishes. With a
 * raised minimum, it shows an update dialog whose confirm button downloads the APK to external
 * storage. get serves both to change what the server reports and to fetch the expected file bytes.
 */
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
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import fenlelin.app.AppTestSupport;
import vdcs.app.R;
import vdcs.app.lib.AppVersion;
import vdcs.app.update.AppUpdate;

/**
 * The launch job: the manifest's launcher against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends AppTestSupport {
	/** Starts the activity the manifest declares as MAIN/LAUNCHER, the way Android starts the app. */
	static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("fenlelin.app");
		// Loading the class named in the component lets the test follow whatever activity the
		// manifest declares as launcher.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	@Test
	public void currentVersionGoesOnToLogin() throws Exception {
		Activity a = launch();
		assertEquals(LauncherActivity.class, a.getClass());
		assertEquals("V1.0.0", ((TextView) a.findViewById(R.id.launcher_version)).getText().toString());
		// peek leaves the intent queued, so getNextStartedActivity below can still take it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("fenlelin.app.page.account.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void belowMinVersionOffersUpdateAndDownloadsIt() throws Exception {
		get("/admin/version.json?version=2.0.0&min=2.0.0");
		// External storage is marked mounted, so the download target under
		// getExternalStorageDirectory is usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本过低，已无法正常使用\n请立即更新", ((TextView) dialog.findViewById(R.id.ui_alertdialog_txt)).getText().toString());

		dialog.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		byte[] expected = get("/files/fenlelin-2.0.0.apk");
		File apk = new File(Environment.getExternalStorageDirectory(), "download/1.0.0");
		// Polls until the file reaches the served size, then compares bytes. No activity start
		// follows, so the launcher stays on this page during the update.
		waitFor(() -> apk.length() == expected.length);
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void downloadStartedAgainAfterACancelCompletes() throws Exception {
		get("/admin/version.json?version=2.0.0&min=2.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog closing marks the end of the first download. Clicking cancel after that must
		// not block a second download.
		waitFor(() -> !first.isShowing()); // the download has ended
		first.findViewById(R.id.ui_alertdialog_download_cancel_btn).performClick();

		File apk = new File(Environment.getExternalStorageDirectory(), "download/1.0.0");
		// Deleting the file first means the final byte comparison proves the second downloadUpdate
		// wrote it again.
		apk.delete();
		AppUpdate.downloadUpdate();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !second.isShowing());
		assertArrayEquals(get("/files/fenlelin-2.0.0.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void versionEncodingWeighsTheLeadingPartMost() {
		AppVersion v = new AppVersion();
		// The leading part must dominate, so 2.0.0 beats 1.9.9 even though each later part of
		// 1.9.9 is larger.
		assertTrue(v.encodeVersion("2.0.0") > v.encodeVersion("1.9.9"));
	}
}
