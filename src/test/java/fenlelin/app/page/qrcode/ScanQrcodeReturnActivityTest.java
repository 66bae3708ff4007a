/*
 * Tests returning a car. The driver's detail page for a return order first takes the car out, then
 * its scanner reads the customer's QR code from a synthetic camera frame. The helpers reuse the
 * detail test's intent, fix, confirm and info statics, keep every page opened so it is torn down
 * after the test, and pass the scanner's result back to the detail by hand. A matching code
 * finishes the order with the success page and status 2. A code for another order, or one without
 * key=value pairs, is refused with the fail result and leaves the detail open at status 1.
 */
package fenlelin.app.page.qrcode;

import static fenlelin.app.page.driver.order.OrderDetailActivityTest.confirm;
import static fenlelin.app.page.driver.order.OrderDetailActivityTest.detail;
import static fenlelin.app.page.driver.order.OrderDetailActivityTest.fix;
import static fenlelin.app.page.driver.order.OrderDetailActivityTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;
import fenlelin.app.page.driver.order.OrderDetailActivity;
import fenlelin.app.page.driver.order.OrderSuccessActivity;
import fenlelin.app.page.driver.order.ScanQrcodeReturnActivity;
import fenlelin.app.page.qrcode.encode.CodeCreator;

/**
 * Returning a car: the detail takes it out, then the scanner reads the customer's QR code from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrcodeReturnActivityTest extends AppTestSupport {
	/**
	 * JUnit makes a new instance per test, so the list holds only this test's pages.
	 */
	final List<ActivityController<?>> pages = new ArrayList<>();

	@After
	public void closePages() {
		for (ActivityController<?> c : pages) c.pause().stop().destroy();
	}

	<T extends Activity> T open(Class<T> c, Intent intent) {
		// Returns the activity itself, unlike the detail test's open, but still keeps the
		// controller for teardown.
		ActivityController<T> page = Robolectric.buildActivity(c, intent).setup();
		pages.add(page);
		return page.get();
	}

	/** The camera sees the code: a 640x480 NV21 preview frame, the code's grey values as its Y plane. */
	static void show(ScanQrcodeActivity scan, String text) throws Exception {
		// The surface is created with the preview view's real holder, so the camera used below is
		// open before a frame arrives.
		scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
		Bitmap code = CodeCreator.createQRCode(text);
		// The code is centred: ox = (640 - width) / 2 and oy = (480 - height) / 2. The Y plane,
		// the first 307200 bytes, is set to 255, so the code sits on white; the chroma bytes after
		// it are set to 128, which is neutral.
		int w = 640, h = 480, ox = (w - code.getWidth()) / 2, oy = (h - code.getHeight()) / 2;
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, 0, w * h, (byte) 255);
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++) frame[(y + oy) * w + x + ox] = (byte) Color.red(code.getPixel(x, y));
		shadowOf(scan.camera).invokePreviewCallback(frame);
	}

	/** Opens the detail of a return order at "scan to return" and taps it: the scanner it starts. */
	ScanQrcodeReturnActivity scanner(OrderDetailActivity a) throws Exception {
		TextView commit = a.findViewById(R.id.driver_order_detail_commit_txt);
		// The detail must reach the scan-to-return label before a tap starts the scanner.
		waitFor(() -> "扫码还车".equals(commit.getText().toString()));
		commit.performClick();
		Intent scan = nextStarted(a);
		assertEquals(ScanQrcodeReturnActivity.class.getName(), scan.getComponent().getClassName());
		// Robolectric launches nothing by itself, so the started intent is opened as a page of its
		// own.
		return open(ScanQrcodeReturnActivity.class, scan);
	}

	@Test
	public void returnOrderTakenOutAndReturnedByScan() throws Exception {
		String no = "201707020003";
		loginAs("driver01", "123456");
		OrderDetailActivity a = open(OrderDetailActivity.class, detail(no, "return"));
		fix(a, 30.27, 120.15);
		TextView commit = a.findViewById(R.id.driver_order_detail_commit_txt);
		waitFor(() -> "我要发车".equals(commit.getText().toString()));
		commit.performClick();
		// The take-out toast is checked only after the scanner is open; showedToast looks through
		// every toast shown so far.
		confirm("是否确认发车");

		ScanQrcodeReturnActivity scan = scanner(a);
		assertTrue(ShadowToast.showedToast("发车成功"));
		// The accepted code carries this order number and a uuid of U followed by the order
		// number.
		show(scan, "beecarpark?orderno=" + no + "&uuid=U" + no);
		waitFor(scan::isFinishing);
		assertEquals("还车成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ScanQrcodeReturnActivity.SCAN_SUCCESS_CODE, shadowOf(scan).getResultCode());
		// The detail acts on the scan only once receiveResult passes it on, with the scanner's own
		// intent as the request, which Robolectric matches to the activity it started.
		shadowOf(a).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals(OrderSuccessActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("2", info(no, "return").getString("action.status"));
		assertEquals("1", info(no, "return").getString("return"));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		String no = "201707020005";
		loginAs("driver01", "123456");
		OrderDetailActivity a = open(OrderDetailActivity.class, detail(no, "return"));
		ScanQrcodeReturnActivity scan = scanner(a);
		// The uuid belongs to 201707020003 but the order is 201707020005. The pair must match, so
		// the code is refused.
		show(scan, "beecarpark?orderno=" + no + "&uuid=U201707020003");
		waitFor(scan::isFinishing);
		assertEquals("还车二维码无效", ShadowToast.getTextOfLatestToast());
		assertEquals(ScanQrcodeReturnActivity.SCAN_FAIL_CODE, shadowOf(scan).getResultCode());
		shadowOf(a).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		// A failed scan leaves the detail open, starts nothing, and keeps the server status at 1,
		// so the driver can scan again, as done below.
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("1", info(no, "return").getString("action.status"));

		// a code that is not in key=value form: refused the same way
		scan = scanner(a);
		show(scan, "beecarpark");
		waitFor(scan::isFinishing);
		assertEquals("还车二维码无效", ShadowToast.getTextOfLatestToast());
		assertEquals(ScanQrcodeReturnActivity.SCAN_FAIL_CODE, shadowOf(scan).getResultCode());
	}
}
