package vdcs.app.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fenlelin.app.AppTestSupport;
import vdcs.app.payment.AppPayTool;
import vdcs.app.share.AppShare;

/**
 * Location, payment and share on the SDK stand-ins in stubs/sdk.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPayShareTest extends AppTestSupport {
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
		AppAssistGPS gps = AppAssistGPS.monitorView(a, new TextView(a));
		gps.latlngTv = new TextView(a);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> gps.latlngTv.getText().length() > 0);
		assertEquals("22.54,114.06", gps.latlngTv.getText().toString());
		assertEquals(114.06, AppAssistGPS.getLng(), 0);
	}

	@Test
	public void alipayPaymentEndsUnpaid() throws Exception {
		loginAs("driver01", "123456");
		PayPage a = Robolectric.buildActivity(PayPage.class).setup().get();
		new AppPayTool(a, "201707010001", "wx").payment("alipay");
		waitFor(() -> a.result != null);
		assertEquals(1, (int) a.result); // PAY_FAILED
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqShareAnswersItsListener() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String page = SERVER + "/web/apps/common/about.html";
		new AppShare(a, "qq", "wx").QQShare("t", "s", page, SERVER + "/files/avatar1.png", "app");
		assertEquals("onError:code:-1, msg:QQ is not installed, detail:" + page, ShadowToast.getTextOfLatestToast());
	}
}
