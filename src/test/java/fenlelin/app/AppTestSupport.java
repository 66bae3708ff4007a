package fenlelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import fenlelin.app.base.AppRepeatCheck;
import stubserver.ApiServer;
import vdcs.app.AppApplication;
import vdcs.app.AppUA;
import vdcs.app.lib.AppRequestQueue;

/**
 * Shared by the app's Robolectric tests: the stand-in API server on the config's port (a fresh state
 * per test), the main looper run until a condition holds, and plain HTTP to the server.
 */
public abstract class AppTestSupport {
	public static final String SERVER = "http://127.0.0.1:18080";
	protected ApiServer server;

	@Before
	public void startServer() {
		// each test has a new server on the same port: no pooled connection may outlive the last one
		System.setProperty("http.keepAlive", "false");
		server = ApiServer.start(18080);
	}

	@After
	public void stopServer() {
		// a page's poller and queued requests must not reach the next test's server with this session
		AppRepeatCheck.cancel_repeat();
		AppRequestQueue.getInstance(RuntimeEnvironment.getApplication()).cancelAll(r -> true);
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

	/** The media scanner that targetSdk 23 hands the camera's file:// target to: it answers the same file. */
	public static void mediaScanner() {
		ContentProvider p = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle b = new Bundle();
				b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return b;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		p.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, p);
	}

	/** The camera or the crop writes its picture where the intent says. */
	public static byte[] picture(Intent intent, int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(uri.getPath()).toPath(), out.toByteArray());
		return out.toByteArray();
	}

	/** Changes the avatar with the camera: the photo, the crop, then the upload; gives the cropped picture. */
	public static byte[] avatarByCamera(Activity a, int imageId) throws Exception {
		a.findViewById(imageId).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.page_my_modify_btn_camera).performClick();
		Intent camera = nextStarted(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(camera, 640, 480);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		byte[] cropped = picture(crop, 300, 300);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		return cropped;
	}
}
