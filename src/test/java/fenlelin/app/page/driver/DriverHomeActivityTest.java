/*
 * Logs a driver in with loginAs, opens the driver home and checks each change the page makes
 * against what the API server reports for that session: online state, last position, new-order
 * count and avatar. home() returns only after the account name and the first alert dialog have
 * appeared. That way, later lookups of the latest dialog find the one the test itself opened.
 */
package fenlelin.app.page.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;
import vdcs.app.AppApplication;

/**
 * The driver home (after login) against the stand-in API server: name, on/off line, position reports,
 * the new-order badge and the avatar change.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverHomeActivityTest extends AppTestSupport {

	static DriverHomeActivity home() throws Exception {
		DriverHomeActivity a = start(DriverHomeActivity.class, null);
		waitFor(() -> "张师傅".equals(text(a, R.id.driver_my_account)));
		// driver01 有未完成的订单：先等首页提示它，后面的对话框才是最新的
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String sid() {
		return ((AppApplication) RuntimeEnvironment.getApplication()).getSID();
	}

	/**
	 * Reads one field of the logged-in account from the server, so the checks follow the server's
	 * record rather than the page's view of it.
	 */
	static String info(String key) throws Exception {
		return api("/api/account/info.json?sid=" + sid()).getJSONObject("data").getString(key);
	}

	@Test
	public void showsNameAndGoesOnLineThroughTheServer() throws Exception {
		loginAs("driver01", "123456");
		DriverHomeActivity a = home();
		assertEquals("离线", text(a, R.id.driver_home_state));
		a.findViewById(R.id.driver_home_go_online).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要选择上线吗？", ((TextView) d.findViewById(R.id.ui_alertdialog_txt)).getText().toString());
		d.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		waitFor(() -> "在线".equals(text(a, R.id.driver_home_state)));
		assertEquals("1", info("isline"));
		assertEquals(View.GONE, a.findViewById(R.id.driver_home_prompt_message).getVisibility());
		// 再次打开首页仍为在线
		assertEquals("在线", text(home(), R.id.driver_home_state));
	}

	@Test
	public void locationFixReachesTheServer() throws Exception {
		loginAs("driver01", "123456");
		DriverHomeActivity a = home();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.27415);
		l.setLongitude(120.15515);
		l.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands the fix to the page's listeners. The report reaches the
		// server asynchronously, so the stored longitude is polled.
		shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
		waitFor(() -> {
			try {
				return "120.15515".equals(info("lng"));
			} catch (Exception e) {
				// info throws checked exceptions, which a BooleanSupplier cannot. Wrapping them
				// fails the test at once instead of timing out.
				throw new AssertionError(e);
			}
		});
		assertEquals("30.27415", info("lat"));
	}

	@Test
	public void badgeShowsTheServersCountOfNewOrders() throws Exception {
		loginAs("driver02", "123456");
		// driver02's session is kept for acting as the other driver. The second loginAs leaves
		// driver01's session in the application for the page.
		String sid02 = sid();
		loginAs("driver01", "123456");
		DriverHomeActivity a = home();
		waitFor(() -> "12".equals(text(a, R.id.driver_order_number)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.driver_order_number).getVisibility());
		// 另一司机接单后，下一次轮询减少
		assertEquals(1, api("/api/order/manage.json?sid=" + sid02 + "&action=check&orderno=201707010001").getIntValue("code"));
		waitFor(() -> "11".equals(text(a, R.id.driver_order_number)));
	}

	@Test
	public void changesTheAvatarWithTheCamera() throws Exception {
		mediaScanner();
		loginAs("driver01", "123456");
		String before = info("avatar");
		DriverHomeActivity a = home();
		byte[] cropped = avatarByCamera(a, R.id.driver_my_image);
		String after = info("avatar");
		assertNotEquals(before, after);
		// The avatar field holds a full URL under SERVER. Its path is fetched and must match the
		// cropped picture byte for byte.
		assertArrayEquals(cropped, get(after.substring(SERVER.length())));
	}


}
