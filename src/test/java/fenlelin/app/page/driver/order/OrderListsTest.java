/*
 * Exercises the driver's new-order list and the two-tab my-orders page against the server, logged
 * in as driver01 before each test. Helpers read order numbers from an XListView's adapter rows,
 * tap rows, and drag a list down to refresh; tab finds a my-orders fragment by its type field. The
 * tests cover accepting an order, which leaves the new list, joins the now tab and opens the
 * detail. They also cover the tabs after the activity is recreated, a refresh failing with the
 * server down, an order another driver took first, and loading a second page before refreshing
 * back to the first.
 */
package fenlelin.app.page.driver.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;
import vdcs.app.AppApplication;
import vdcs.app.AppUA;
import vdcs.app.ui.XListView;

/**
 * New orders (paged list, accept) and my orders (tabs "now" and "succeed") against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest extends AppTestSupport {

	@Before
	public void login() throws Exception {
		loginAs("driver01", "123456");
	}

	/** The order numbers the list shows, row by row (header and footer left out). */
	static List<String> shown(XListView list, int id) {
		// Rows are read through the adapter, not through child views, so rows scrolled off screen
		// count too. Positions between the header and footer counts are the data rows.
		List<String> r = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// With no adapter yet the list counts as empty, so conditions waited on simply stay false.
		if (a == null) return r;
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			// \D removes every non-digit, so a row showing a prefix and 201707010001 yields
			// 201707010001.
			r.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString().replaceAll("\\D", ""));
		}
		return r;
	}

	static void tap(XListView list, int row) {
		// ListView positions include header views, so row 0 sits at the header count; the id
		// passed is the plain row index.
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(XListView list) {
		// All events share one time stamp. The finger goes down at y 10, moves at 60, 110 and so
		// on up to 360 (seven steps of 50), and lifts at 400: a 390-pixel drag, which the tests
		// expect to start a refresh.
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 400; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static NewOrderActivity newOrders() throws Exception {
		NewOrderActivity a = start(NewOrderActivity.class, null);
		// The first page holds ten orders, and the tests count on that before touching the list.
		waitFor(() -> shown(a.mXListView, R.id.order_neworder_orderno).size() == 10);
		return a;
	}

	static MyOrderFragment tab(MyOrderActivity a, String type) throws Exception {
		// Every fragment is cast to MyOrderFragment, so another fragment type in the manager would
		// throw ClassCastException. If no fragment matches, the test fails with the type as the
		// message.
		for (Object f : a.getSupportFragmentManager().getFragments())
			if (type.equals(((MyOrderFragment) f).type)) return (MyOrderFragment) f;
		throw new AssertionError(type);
	}

	static List<String> tabShown(MyOrderFragment f) {
		return shown((XListView) f.oview.findViewById(R.id.myorder_xlistview), R.id.order_myorder_item_orderno);
	}

	@Test
	public void acceptMovesOrderToNowTabAndOpensDetail() throws Exception {
		NewOrderActivity a = newOrders();
		assertEquals("201707010001", shown(a.mXListView, R.id.order_neworder_orderno).get(0));
		tap(a.mXListView, 0);
		Intent detail = nextStarted(a);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201707010001", detail.getStringExtra("orderno"));
		assertEquals("park", detail.getStringExtra("actionType"));
		// The accepted order leaves the new list only after the detail has started, hence the
		// wait.
		waitFor(() -> !shown(a.mXListView, R.id.order_neworder_orderno).contains("201707010001"));

		MyOrderActivity m = start(MyOrderActivity.class, null);
		MyOrderFragment now = tab(m, "now");
		waitFor(() -> tabShown(now).contains("201707010001"));
		assertEquals(6, tabShown(now).size());
		XListView list = (XListView) now.oview.findViewById(R.id.myorder_xlistview);
		tap(list, tabShown(now).indexOf("201707010001"));
		Intent again = nextStarted(m);
		assertEquals("201707010001", again.getStringExtra("orderno"));
		assertEquals("park", again.getStringExtra("actionType"));

		// 已完成标签：点开时才加载，只有完成的订单，点击只提示
		m.findViewById(R.id.order_myorder_history_la).performClick();
		MyOrderFragment done = tab(m, "succeed");
		waitFor(() -> tabShown(done).contains("201707030002"));
		assertFalse(tabShown(done).contains("201707010001"));
		tap((XListView) done.oview.findViewById(R.id.myorder_xlistview), 0);
		assertEquals("服务已完成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void myOrdersComeBackAfterRecreateAndAFailedRefreshStops() throws Exception {
		// the system recreates the page (rotation, process death): the tabs come back with their type
		MyOrderActivity m = Robolectric.buildActivity(MyOrderActivity.class).setup().recreate().get();
		MyOrderFragment now = tab(m, "now");
		waitFor(() -> tabShown(now).size() == 5);
		XListView list = (XListView) now.oview.findViewById(R.id.myorder_xlistview);
		// The header's progress bar is visible while a refresh runs and invisible once it ends.
		View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		// With the server stopped the refresh fails, and it must still end.
		server.stop();
		pull(list);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	@Test
	public void orderTakenMeanwhileIsRefused() throws Exception {
		NewOrderActivity a = newOrders();
		// Logs a second driver in straight through the API, with the app's own hash code and
		// password filtering. driver02 takes 201707010001 before driver01 taps it.
		String hash = AppUA.buildHashcode();
		String sid = api("/api/account/login.json?account=driver02&hashcode=" + hash + "&password="
				+ AppUA.filterPassword("123456", hash)).getJSONObject("data").getString("sid");
		assertEquals(1, api("/api/order/manage.json?sid=" + sid + "&action=check&type=park&orderno=201707010001").getIntValue("code"));

		tap(a.mXListView, 0);
		waitFor(() -> "订单已被接单".equals(ShadowToast.getTextOfLatestToast()));
		// A refused accept opens no detail, and the order stays out of driver01's now list.
		assertNull(shadowOf(a).getNextStartedActivity());
		String mine = api("/api/order/manage.json?isconfirm=1&type=now&sid="
				+ ((AppApplication) RuntimeEnvironment.getApplication()).getSID()).toString();
		assertFalse(mine.contains("201707010001"));
	}

	@Test
	public void loadMoreAppendsSecondPageThenRefreshShowsFirst() throws Exception {
		NewOrderActivity a = newOrders();
		// The parent of the footer content is the view that is clicked; its visibility also shows
		// whether more pages remain.
		View more = (View) a.mXListView.findViewById(R.id.xlistview_footer_content).getParent();
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page adds two orders, 12 in all, ending with 201707010012. With nothing
		// further to load, the footer hides.
		waitFor(() -> shown(a.mXListView, R.id.order_neworder_orderno).size() == 12);
		assertEquals("201707010012", shown(a.mXListView, R.id.order_neworder_orderno).get(11));
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.order_neworder_txt).getVisibility());

		// A pull reloads from the first page, so the list goes back to ten and the footer shows
		// again.
		pull(a.mXListView);
		waitFor(() -> shown(a.mXListView, R.id.order_neworder_orderno).size() == 10);
		assertTrue(more.getVisibility() == View.VISIBLE);
	}
}
