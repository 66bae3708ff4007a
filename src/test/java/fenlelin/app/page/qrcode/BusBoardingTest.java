/*
 * Follows a bus user from home through scanning the boarding code to the location screen under
 * Robolectric. frame paints a QR code into a synthetic NV21 camera frame, which is handed to the
 * scanner's preview callback. fix builds a GPS fix with both wall-clock and elapsed times set. The
 * location screen's rows hold the trail as amap: followed by longitude,latitude pairs: the test
 * checks the first fix, a second one appended, and a next round whose row repeats the route so
 * far.
 */
package fenlelin.app.page.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;
import fenlelin.app.page.bus.BusHomeActivity;
import fenlelin.app.page.bus.LocationAddressActivity;
import fenlelin.app.page.bus.ScanQrcodeLoginActivity;
import fenlelin.app.page.qrcode.encode.CodeCreator;

/**
 * The bus path, started directly (the login's bus tab is closed): home, scanning the boarding code
 * with the camera, then the location screen that records the trail of fixes.
 * (In this package for the scanner's camera.)
 */
@RunWith(RobolectricTestRunner.class)
public class BusBoardingTest extends AppTestSupport {

	/** A 640x480 NV21 camera frame showing the QR code of the text. */
	static byte[] frame(String text) throws Exception {
		// NV21 holds a full Y plane of 640 * 480 = 307200 bytes followed by half as many chroma
		// bytes, 460800 in all. Filling everything with 128 gives mid-grey luma and neutral
		// colour. The code's red channel then goes into the Y plane at x 120, y 40, so its first
		// pixel lands at 40 * 640 + 120 = 25720. The code must fit within 520 by 440 pixels, or it
		// spills into the next row or the chroma bytes.
		Bitmap code = CodeCreator.createQRCode(text);
		int w = 640, h = 480;
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				nv21[(y + 40) * w + x + 120] = (byte) Color.red(code.getPixel(x, y));
		return nv21;
	}

	/**
	 * Longitude comes before latitude here, unlike the detail tests' helper.
	 */
	static Location fix(double lng, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		// Both time stamps are set so the fix is current; left unset, they stay zero.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	static String row(ListView list) {
		// Reads the first row that has a view; getChildAt counts only rows that have views.
		return ((TextView) list.getChildAt(0)).getText().toString();
	}

	@Test
	public void scannedCodeOpensLocationScreenThatRecordsFixes() throws Exception {
		loginAs("bus01", "123456");
		BusHomeActivity home = start(BusHomeActivity.class, null);
		home.findViewById(R.id.bus_mybus_boarding).performClick();
		ScanQrcodeLoginActivity scan = start(ScanQrcodeLoginActivity.class, nextStarted(home));
		// Called directly with a null holder, since no real surface exists.
		scan.surfaceCreated(null);
		// The camera field is reached through the ScanQrcodeActivity cast. The frame goes straight
		// to the preview callback, and decoding it must open the next page and finish the scanner.
		shadowOf(((ScanQrcodeActivity) scan).camera).invokePreviewCallback(frame("bus?line=1"));
		Intent next = nextStarted(scan);
		assertEquals(LocationAddressActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(scan.isFinishing());

		ActivityController<LocationAddressActivity> c = Robolectric.buildActivity(LocationAddressActivity.class, next).setup();
		LocationManager lm = c.get().getSystemService(LocationManager.class);
		ListView list = c.get().findViewById(R.id.bus_address_listview);
		shadowOf(lm).simulateLocation(fix(120.1625, 30.2782));
		waitFor(() -> list.getChildCount() == 1 && row(list).length() > 0);
		assertEquals("amap:120.1625,30.2782", row(list));
		// Advances the main looper six seconds before the second fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		shadowOf(lm).simulateLocation(fix(120.1631, 30.2790));
		// amap:120.1625,30.2782 is 21 characters, so a longer row means the second fix has been
		// appended. 30.2790 prints as 30.279 because a Java double drops trailing zeros.
		waitFor(() -> row(list).length() > 21);
		assertEquals("amap:120.1625,30.2782,120.1631,30.279", row(list));
		// the next round (every 12 s) adds a row that goes on from the route so far
		c.get().repeatDo();
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("amap:120.1625,30.2782,120.1631,30.279", ((TextView) list.getChildAt(1)).getText().toString());
		// Closed by hand, since this test keeps no list of pages to tear down.
		c.pause().stop().destroy();
	}
}
