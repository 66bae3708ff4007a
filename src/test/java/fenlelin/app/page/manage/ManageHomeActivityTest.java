/*
 * Checks the manager's home and car-wash screens and the avatar upload, started directly after
 * logging in as manage01. shownOrders reads order rows from whichever car-wash tab fragment is
 * marked visible to the user, keeping each row's text as rendered. One test waits for the
 * manager's name, opens car wash, and compares the current tab and then the history tab. The other
 * takes a photo through the camera and compares the cropped bytes with the file the server then
 * serves as the avatar.
 */
package fenlelin.app.page.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;
import fenlelin.app.page.manage.order.CarWashActivity;
import vdcs.app.AppApplication;

/**
 * The manager's screens, started directly (the login's manager tab is closed), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageHomeActivityTest extends AppTestSupport {

	/** Order numbers the visible tab of the car-wash screen shows, as its rows render them. */
	static List<String> shownOrders(CarWashActivity w) {
		List<String> nos = new ArrayList<>();
		for (Fragment f : w.getSupportFragmentManager().getFragments()) {
			// Only a fragment marked visible to the user and with a built view counts, so hidden
			// tabs kept by the pager are skipped and switching tabs changes what is read.
			if (!f.getUserVisibleHint() || f.getView() == null) continue;
			ListView list = f.getView().findViewById(R.id.myorder_xlistview);
			ListAdapter a = list.getAdapter();
			// The null check on the adapter sits in the loop condition, so a list with no adapter
			// adds nothing.
			for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++)
				nos.add(((TextView) a.getView(i, null, list).findViewById(R.id.order_myorder_item_orderno)).getText().toString());
		}
		return nos;
	}

	@Test
	public void homeShowsTheManagerAndOpensCarWashTabs() throws Exception {
		loginAs("manage01", "123456");
		ManageHomeActivity home = start(ManageHomeActivity.class, null);
		TextView name = home.findViewById(R.id.manage_my_account);
		waitFor(() -> "赵经理".equals(name.getText().toString()));

		home.findViewById(R.id.administrators_car_wash).performClick();
		Intent next = nextStarted(home);
		assertEquals(CarWashActivity.class.getName(), next.getComponent().getClassName());
		CarWashActivity wash = start(CarWashActivity.class, next);
		waitFor(() -> !shownOrders(wash).isEmpty());
		// Rows keep their label prefix here, unlike the driver list helper, which strips
		// non-digits.
		assertEquals(List.of("订单号: 201707020002"), shownOrders(wash));

		wash.findViewById(R.id.administrators_car_wash_history_la).performClick();
		waitFor(() -> !shownOrders(wash).isEmpty());
		assertEquals(List.of("订单号: 201707010005", "订单号: 201707020004", "订单号: 201707030002"), shownOrders(wash));
	}



	@Test
	public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
		mediaScanner();
		loginAs("manage01", "123456");
		String info = "/api/account/info.json?sid=" + ((AppApplication) RuntimeEnvironment.getApplication()).getSID();
		ManageHomeActivity home = start(ManageHomeActivity.class, null);
		TextView name = home.findViewById(R.id.manage_my_account);
		// Waits until the account name has loaded before the photo is taken.
		waitFor(() -> name.length() > 0);

		byte[] cropped = avatarByCamera(home, R.id.manage_my_image);
		String avatar = api(info).getJSONObject("data").getString("avatar");
		// substring(SERVER.length()) turns the avatar URL into a server path, which requires the
		// URL to begin with SERVER. The server must then hold exactly the bytes the crop produced.
		assertArrayEquals(cropped, get(avatar.substring(SERVER.length())));
	}
}
