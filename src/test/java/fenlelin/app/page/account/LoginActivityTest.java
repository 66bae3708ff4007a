/*
 * Drives the login page through Robolectric against the test API server on port 18080. Each test
 * reaches the page, fills the account and password fields and presses submit. It then checks which
 * page opens next, what session and saved values AppApplication keeps, and what the server reports
 * for that session. The network-error test stops the server and restarts it in finally, so the
 * inherited teardown still finds a running server to stop.
 */
package fenlelin.app.page.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;
import fenlelin.app.page.driver.DriverHomeActivity;
import vdcs.app.AppApplication;
import vdcs.app.AppUA;

/**
 * The login job: the login page as the launcher opens it, against the stand-in API server; the session
 * it keeps, and its expiry on a later call.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {
	static AppApplication app() {
		return (AppApplication) RuntimeEnvironment.getApplication();
	}

	/** The manifest's launcher, then the page it opens, with the intent it opens it with. */
	static Activity openLogin() throws Exception {
		// The launcher's class comes from the package manager and the login page's class from the
		// intent it starts, so the test follows whatever the manifest declares.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage("fenlelin.app");
		Class<? extends Activity> c = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the launcher through create to resume. nextStarted then waits for the page it
		// opens.
		Intent intent = nextStarted(Robolectric.buildActivity(c, launch).setup().get());
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static void submit(Activity a, String account, String password) {
		((TextView) a.findViewById(R.id.etxt_account)).setText(account);
		((TextView) a.findViewById(R.id.etxt_password)).setText(password);
		a.findViewById(R.id.btn_submit).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper by one second, so a request the click had queued would have
	 * answered before the negative checks.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void driverLogsInToDriverHomeAndIsRemembered() throws Exception {
		Activity a = openLogin();
		assertEquals(LoginActivity.class, a.getClass());
		assertEquals("登录", text(a, R.id.headbar_title));
		// pressed is the colour of the selected role tab, which is driver at start. The bus and
		// administrator tabs only toast and leave driver selected.
		int pressed = a.getColor(R.color.w), normal = a.getColor(R.color.txtcolor2);
		assertEquals(pressed, ((TextView) a.findViewById(R.id.btn_go_driver)).getCurrentTextColor());
		a.findViewById(R.id.btn_go_bus).performClick();
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_go_administrators).performClick();
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		assertEquals(normal, ((TextView) a.findViewById(R.id.btn_go_bus)).getCurrentTextColor());
		assertEquals(pressed, ((TextView) a.findViewById(R.id.btn_go_driver)).getCurrentTextColor());

		submit(a, "driver01", "123456");
		Intent next = nextStarted(a);
		assertEquals(DriverHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		String sid = app().getSID();
		assertEquals("driver01", api("/api/account/info.json?sid=" + sid).getJSONObject("data").getString("account"));
		assertEquals("1", app().getUID());
		assertEquals("张师傅", app().uaGet("names"));
		assertEquals("yes", app().uaGet("loginstatus"));

		// A fresh login page opened without an intent fills both fields from what the successful
		// login saved.
		Activity again = start(LoginActivity.class, null);
		assertEquals("driver01", text(again, R.id.etxt_account));
		assertEquals("123456", text(again, R.id.etxt_password));
	}

	@Test
	public void wrongPasswordStaysWithServerMessage() throws Exception {
		Activity a = openLogin();
		submit(a, "driver01", "654321");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		// A failed login leaves the session id empty.
		assertEquals("", app().getSID());
		assertTrue(a.findViewById(R.id.btn_submit).isClickable());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		Activity a = openLogin();
		// Empty fields are refused inside the click itself, so their toast can be checked at once
		// without waiting on the looper.
		submit(a, "", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// a request would hold the button until its answer
		assertTrue(a.findViewById(R.id.btn_submit).isClickable());
		submit(a, "driver01", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.btn_submit).isClickable());
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", app().getSID());
	}

	@Test
	public void networkErrorForgetsTheSavedAccountWhole() throws Exception {
		// With saved credentials the page can submit without typing. With the server stopped, that
		// request fails.
		app().uaSet("account", "driver01");
		app().uaSet("password", "123456");
		server.stop();
		try {
			Activity a = start(LoginActivity.class, null);
			assertEquals("driver01", text(a, R.id.etxt_account));
			a.findViewById(R.id.btn_submit).performClick();
			// The button becomes clickable again only once the failure has been handled, so this
			// waits for the error path.
			waitFor(() -> a.findViewById(R.id.btn_submit).isClickable());
			assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());

			Activity again = start(LoginActivity.class, null);
			assertEquals("", text(again, R.id.etxt_password));
			assertEquals("", text(again, R.id.etxt_account));
		} finally {
			// Restarted on the same port so the @After teardown has a server to stop. Because it
			// sits in finally, this also happens after a failed assertion.
			server = stubserver.ApiServer.start(18080);
		}
	}

	@Test
	public void sessionTakenByAnotherLoginReturnsToLogin() throws Exception {
		Activity a = openLogin();
		submit(a, "driver01", "123456");
		Intent home = nextStarted(a);
		String hash = AppUA.buildHashcode();
		// A second login of the same account from outside the app answers code 1. That takes over
		// the session the app still holds.
		assertEquals(1, api("/api/account/login.json?account=driver01&hashcode=" + hash + "&password="
				+ AppUA.filterPassword("123456", hash)).getIntValue("code"));

		Activity h = start(DriverHomeActivity.class, home);
		// The home's first call with the old session sends the user back to login with CLEAR_TOP,
		// empties the session and toasts.
		Intent back = nextStarted(h);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(h.isFinishing());
		assertEquals("", app().getSID());
		assertTrue(ShadowToast.showedToast("重复登录"));
	}
}
