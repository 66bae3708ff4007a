/*
 * Drives the location helper, the payment tool and the share helper under Robolectric, using
 * SERVER, server, loginAs, waitFor and get inherited from AppTestSupport. Each test builds an
 * activity and calls one helper. Where the result arrives asynchronously, it waits on a condition
 * the callback sets, then checks the result code, a toast or the request handed to the share API.
 */
package vdcs.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;

import fenlelin.app.AppTestSupport;
import vdcs.app.payment.AppPayTool;
import vdcs.app.share.AppShare;

/**
 * Location, payment and share on the SDK stand-ins in stubs/sdk.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPayShareTest extends AppTestSupport {
	/**
	 * Serves as both the host activity and the payment result receiver. result stays null until
	 * disposeResult runs, which is the condition the tests wait on.
	 */
	public static class PayPage extends Activity implements AppPayTool.AppPayResult {
		Integer result;

		@Override
		public void disposeResult(int result) {
			this.result = result;
		}
	}

	@Test
	public void locationReportsTheHostsFix() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// monitorView gets one TextView, then latlngTv is replaced with a fresh one, so the test
		// reads only text written after this point.
		AppAssistGPS gps = AppAssistGPS.monitorView(a, new TextView(a));
		gps.latlngTv = new TextView(a);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		// The shadow LocationManager delivers this location to listeners registered through the
		// activity's location service.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> gps.latlngTv.getText().length() > 0);
		// The text is latitude, comma, longitude. getLng is static, so the last longitude is held
		// at class level.
		assertEquals("22.54,114.06", gps.latlngTv.getText().toString());
		assertEquals(114.06, AppAssistGPS.getLng(), 0);
	}

	@Test
	public void alipayPaymentEndsUnpaid() throws Exception {
		loginAs("driver01", "123456");
		PayPage a = Robolectric.buildActivity(PayPage.class).setup().get();
		// After logging in, the tool is expected to end in failure code 1 with a cancel toast, not
		// to leave result unset.
		new AppPayTool(a, "201707010001", "wx").payment("alipay");
		waitFor(() -> a.result != null);
		assertEquals(1, (int) a.result); // PAY_FAILED
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payCheckReportsANetworkError() throws Exception {
		PayPage a = Robolectric.buildActivity(PayPage.class).setup().get();
		// Stopping the server first makes the check request fail. The tool must still report
		// failure code 1 rather than never calling back.
		server.stop();
		new AppPayTool(a, "201707010001", "wx").payCheck();
		waitFor(() -> a.result != null);
		assertEquals(1, (int) a.result); // PAY_FAILED
	}

	@Test
	public void wechatShareWithoutAnImageSendsTheIcon() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppShare share = new AppShare(a, "qq", "wx");
		BaseReq[] sent = {null};
		// wxApi is private, so reflection swaps in an IWXAPI that records the request it is sent
		// instead of reaching the real SDK.
		Field api = AppShare.class.getDeclaredField("wxApi");
		api.setAccessible(true);
		api.set(share, new IWXAPI() {
			public boolean registerApp(String id) { return false; }
			public boolean sendReq(BaseReq req) { sent[0] = req; return false; }
		});
		// The last argument, the image URL, is empty, yet the request is expected to carry
		// thumbData.
		share.wechatShare(0, "t", "s", SERVER + "/web/apps/common/about.html", "");
		waitFor(() -> sent[0] != null);
		assertNotNull(((SendMessageToWX.Req) sent[0]).message.thumbData);
	}

	@Test
	public void qqShareAnswersItsListener() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String page = SERVER + "/web/apps/common/about.html";
		new AppShare(a, "qq", "wx").QQShare("t", "s", page, SERVER + "/files/avatar1.png", "app");
		// No wait is needed here. The toast text carries the listener's onError code -1 and
		// message, with the shared page URL as detail.
		assertEquals("onError:code:-1, msg:QQ is not installed, detail:" + page, ShadowToast.getTextOfLatestToast());
	}
}
