/*
 * Drives the driver's order detail page under Robolectric against the test server, through a whole
 * park order and through a customer cancel. Helpers open pages and close them after each test,
 * feed a GPS fix, answer confirm dialogs, decode the QR code the page draws with ZXing, act as the
 * camera for photo uploads, and read the server's order info to check its state. The park test
 * needs its steps in this order: wait for the first label, call the customer, show the code and
 * report the scan to the server, wait for the route, upload two photos while the detail is paused,
 * then resume and confirm parking. Some static helpers here are reused by the return-scanner
 * tests.
 */
package fenlelin.app.page.driver.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;
import vdcs.app.AppApplication;

/**
 * The order detail job (a park order from handover to parking) and a cancel seen while it waits.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends AppTestSupport {
	/**
	 * Order number both tests open as a park order; each test first waits for its handover label.
	 */
	static final String PARK = "201707020001";
	/**
	 * Controllers opened through open. JUnit makes a new instance for each test, so this list
	 * starts empty every time and closePages tears down only that test's pages.
	 */
	final List<ActivityController<?>> pages = new ArrayList<>();

	@After
	public void closePages() {
		// Pause, stop, destroy is the order the lifecycle needs for a resumed activity.
		for (ActivityController<?> c : pages) c.pause().stop().destroy();
	}

	/** Starts a page as the app does and keeps it to be closed (its timers stopped) after the test. */
	public <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the page is on screen
		// when this returns.
		ActivityController<T> page = Robolectric.buildActivity(c, intent).setup();
		pages.add(page);
		return page;
	}

	/** The detail as the order lists open it: extras orderno and actionType. */
	public static Intent detail(String orderno, String actionType) {
		// The return tests use the same builder with actionType return.
		return new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("orderno", orderno).putExtra("actionType", actionType);
	}

	/**
	 * Latitude comes before longitude here. The time is set to now, because a fresh Location
	 * carries a zero time.
	 */
	public static void fix(Activity a, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the confirm button of the dialog shown, after checking its question. */
	public static void confirm(String question) {
		// Takes the most recent dialog Robolectric recorded, so dialogs shown earlier in the test
		// are ignored. A wrong text fails the assertion before anything is clicked.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, ((TextView) d.findViewById(R.id.ui_alertdialog_txt)).getText().toString());
		d.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
	}

	public static JSONObject info(String orderno, String type) throws Exception {
		// The session the app holds after loginAs, so the info call is made as the logged-in user.
		String sid = ((AppApplication) RuntimeEnvironment.getApplication()).getSID();
		// Only the data object is returned; fastjson reads keys such as action.status as literal
		// map keys, not as paths.
		return api("/api/order/info.json?sid=" + sid + "&orderno=" + orderno + "&type=" + type).getJSONObject("data");
	}

	/** Reads the QR code shown, as the customer's scanner does. */
	static String read(Bitmap b) throws Exception {
		// Copies the ARGB pixels row by row with stride w into one array. RGBLuminanceSource turns
		// them into grey values and HybridBinarizer thresholds them for the reader. decode throws
		// if it finds no code, which fails the test.
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}


	/** Takes one photo: the camera writes where the page asked, then answers OK. */
	static void shoot(Activity up, int frame) throws Exception {
		// Tapping the frame must start the camera intent, which is checked as the next started
		// activity.
		up.findViewById(frame).performClick();
		Intent cam = shadowOf(up).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The page picks the output file. The PNG is written there and the result carries no data
		// intent, so the page has to load the photo from the file it named.
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(out.getPath()), get("/files/avatar1.png"));
		shadowOf(up).receiveResult(cam, Activity.RESULT_OK, null);
	}

	@Test
	public void parkOrderHandedOverPhotographedAndParked() throws Exception {
		loginAs("driver01", "123456");
		ActivityController<OrderDetailActivity> page = open(OrderDetailActivity.class, detail(PARK, "park"));
		OrderDetailActivity a = page.get();
		fix(a, 30.27, 120.15);
		TextView commit = a.findViewById(R.id.driver_order_detail_commit_txt);
		waitFor(() -> "交车凭证".equals(commit.getText().toString()));
		assertEquals("停车订单", text(a, R.id.headbar_title));
		assertEquals("浙B20001", text(a, R.id.driver_order_detail_plate_txt));
		assertEquals("杭州市西湖区文三路100号", text(a, R.id.driver_order_detail_address_txt));

		a.findViewById(R.id.driver_order_detail_phone_img).performClick();
		confirm("拨客户电话:13800000021");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000021", call.getDataString());

		// handover: the customer scans the code shown, the page sees it by polling
		commit.performClick();
		View qr = a.findViewById(R.id.driver_orderdetail_qrcode_la);
		assertEquals(View.VISIBLE, qr.getVisibility());
		String code = read(((BitmapDrawable) ((ImageView) a.findViewById(R.id.driver_orderdetail_qrcode_img)).getDrawable()).getBitmap());
		assertEquals("beecarpark?driverid=1", code);
		// The pattern [?] is needed because a bare ? is a regex quantifier. For
		// beecarpark?driverid=1, element 1 is driverid=1, which is sent with the order number to
		// the admin call that plays the customer's scan; the test expects code 1.
		assertEquals(1, api("/admin/draw.json?orderno=" + PARK + "&" + code.split("[?]")[1]).getIntValue("code"));
		// The page learns of the scan only by polling, so the label change is awaited rather than
		// asserted.
		waitFor(() -> "我要停车".equals(commit.getText().toString()));
		assertTrue(ShadowToast.showedToast("客户已交车"));
		assertEquals(View.GONE, qr.getVisibility());
		assertFalse("no parking before both photos", commit.isClickable());
		List<Polyline> lines = ((MapView) a.findViewById(R.id.driver_order_detail_map)).getMap().getPolylines();
		waitFor(() -> !lines.isEmpty());
		// The last polyline drawn is taken as the route; it must start at the fix given above, so
		// the route begins at the driver's location.
		List<LatLng> route = lines.get(lines.size() - 1).getOptions().getPoints();
		assertEquals(30.27, route.get(0).latitude, 1e-9);
		assertEquals(30.2782, route.get(route.size() - 1).latitude, 1e-9);
		assertEquals(120.1625, route.get(route.size() - 1).longitude, 1e-9);

		// photos: two camera shots, uploaded as pic1 then pic2
		a.findViewById(R.id.headbar_info).performClick();
		// The title bar's info button starts the photo page. Robolectric does not launch it, so
		// the intent is opened through open below.
		Intent photos = shadowOf(a).getNextStartedActivity();
		// The detail stays paused while the photo page runs, as in the app, and is resumed
		// afterwards.
		page.pause();
		mediaScanner();
		OrderUploadPhotoActivity up = open(OrderUploadPhotoActivity.class, photos).get();
		shoot(up, R.id.order_upload_appearance_photo);
		shoot(up, R.id.order_upload_dashboard_photo);
		up.findViewById(R.id.driver_order_photo_submit).performClick();
		// The test treats the photo page finishing as the end of both uploads, then checks pic2 on
		// the server.
		waitFor(up::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(info(PARK, "park").getString("park_pic2").startsWith(SERVER + "/files/order/"));

		page.resume();
		// Parking needs both photos: after resume the button must turn clickable, and the test
		// waits for that.
		waitFor(commit::isClickable);
		commit.performClick();
		confirm("是否确认已将钥匙存放好");
		// Confirming opens the success page and finishes the detail; the server then reports
		// action.status 2.
		assertEquals(OrderSuccessActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("2", info(PARK, "park").getString("action.status"));
	}

	@Test
	public void customerCancelClosesTheDetail() throws Exception {
		loginAs("driver01", "123456");
		OrderDetailActivity a = open(OrderDetailActivity.class, detail(PARK, "park")).get();
		TextView commit = a.findViewById(R.id.driver_order_detail_commit_txt);
		waitFor(() -> "交车凭证".equals(commit.getText().toString()));
		commit.performClick();
		get("/admin/cancel.json?orderno=" + PARK);
		// The cancel is made on the server after the code is shown. The page has to find it by
		// itself and finish, with the cancel toast as the latest one.
		waitFor(a::isFinishing);
		assertEquals("当前订单用户已取消", ShadowToast.getTextOfLatestToast());
	}
}
