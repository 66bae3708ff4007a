/*
 * Exercises the pages behind the driver's "my" page: profile edit, password change, update check
 * and download, cache size and clearing, and logout. Each test drives clicks and the main looper
 * through AppTestSupport. It then checks the result against the API server, the session in
 * AppApplication, files on external storage or the download notification. Tests that need a
 * session log in first with loginAs. The update and cache tests run without one.
 */
package fenlelin.app.page.driver.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;
import fenlelin.app.page.account.LoginActivity;
import fenlelin.app.page.driver.DriverHomeActivity;
import fenlelin.app.page.version.UpgradeDAO;
import fenlelin.app.page.version.UpgradeService;
import vdcs.app.AppApplication;

/**
 * The driver's own pages (我的): profile, password, update download, cache, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest extends AppTestSupport {
	/**
	 * The Robolectric application, used as the Context, the source of system services, and (cast
	 * to AppApplication) the session holder.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** Opens the "my" page, then the page behind one of its rows. */
	static android.app.Activity row(int id) throws Exception {
		MyActivity my = start(MyActivity.class, null);
		my.findViewById(id).performClick();
		Intent next = nextStarted(my);
		// The target page's class comes from the started intent, so any row works. setup takes
		// that page through create to resume.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
	}

	static void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What the download notification says. */
	String percent() {
		// The download notification is read under id 1. Its content view is inflated to reach the
		// percentage text.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		return ((TextView) n.contentView.apply(app, null).findViewById(R.id.tv_percent)).getText().toString();
	}

	@Test
	public void changedNameShowsOnHome() throws Exception {
		loginAs("driver01", "123456");
		ActivityController<DriverHomeActivity> home = Robolectric.buildActivity(DriverHomeActivity.class).setup();
		TextView name = home.get().findViewById(R.id.driver_my_account);
		waitFor(() -> "张师傅".equals(name.getText().toString()));
		home.get().findViewById(R.id.driver_home_my).performClick();
		MyActivity my = Robolectric.buildActivity(MyActivity.class, nextStarted(home.get())).setup().get();
		my.findViewById(R.id.personal_data_rela).performClick();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, nextStarted(my)).setup().get();
		EditText newname = info.findViewById(R.id.newname);
		// The name field fills only once the profile has loaded, so the edit below replaces the
		// loaded value.
		waitFor(() -> newname.getText().length() > 0);

		newname.setText("李师傅");
		info.findViewById(R.id.woman).performClick();
		info.findViewById(R.id.headbar_info).performClick();
		waitFor(info::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the home makes it load the profile again, which is how the new name
		// reaches it.
		home.pause().resume();
		waitFor(() -> "李师傅".equals(name.getText().toString()));
		// The woman choice is stored on the server as gender "2".
		assertEquals("2", api("/api/account/info.json?sid=" + ((AppApplication) app).getSID()).getJSONObject("data").getString("gender"));
	}

	@Test
	public void passwordChangeChecksOldOneAndTheNewOneLogsIn() throws Exception {
		loginAs("driver01", "123456");
		PasswordActivity p = (PasswordActivity) row(R.id.change_password_rela);
		((EditText) p.findViewById(R.id.edit_nowpass)).setText("000000");
		((EditText) p.findViewById(R.id.edit_newpass)).setText("654321");
		((EditText) p.findViewById(R.id.edit_newpass2)).setText("654321");
		p.findViewById(R.id.headbar_info).performClick();
		waitToast("原密码错误");
		assertFalse(p.isFinishing());

		((EditText) p.findViewById(R.id.edit_nowpass)).setText("123456");
		p.findViewById(R.id.headbar_info).performClick();
		waitFor(p::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// A fresh login with the new password reaching the driver home shows the server accepted
		// the change.
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.etxt_account)).setText("driver01");
		((EditText) login.findViewById(R.id.etxt_password)).setText("654321");
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals(DriverHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void updateCheckDownloadsNewerVersionWhole() throws Exception {
		MyActivity my = start(MyActivity.class, null);
		my.findViewById(R.id.detection_update_rela).performClick();
		// The first check, before the server is told of a newer version, reports the app as
		// current.
		waitToast("已经是最新版本");

		get("/admin/version.json?version=1.1.0&min=1.0.0");
		// the dialog binds UpgradeService (same process): hand Robolectric the real service's binder
		Intent bind = new Intent(app, UpgradeService.class);
		// The service is built directly so its binder can be handed to the dialog's bindService.
		// The same binder is used below as the UpgradeDAO.
		UpgradeService service = Robolectric.buildService(UpgradeService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, UpgradeService.class), service.onBind(bind));
		// a larger package left by an earlier download
		Files.write(new File(Environment.getExternalStorageDirectory(), "91ucar.apk").toPath(), new byte[100 * 1024]);
		my.findViewById(R.id.detection_update_rela).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复若干问题，提升稳定性", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().trim());
		dialog.findViewById(R.id.btn_upgrade).performClick();

		// The install intent is started from the application, not the page, so it is read from the
		// application's shadow.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must equal the server's package exactly. That means the
		// larger leftover file cannot survive in part.
		assertArrayEquals(get("/files/fenlelin-1.1.0.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// a server that answers no byte ranges, or no such file: the notification says so
		UpgradeDAO dao = (UpgradeDAO) service.onBind(bind);
		dao.gotoUpgrade(SERVER + "/web/apps/common/about.html");
		waitFor(() -> "下载失败".equals(percent()));
		dao.gotoUpgrade(SERVER + "/files/none.apk");
		waitFor(() -> "下载失败".equals(percent()));
	}

	@Test
	public void cacheSizeShownAndCleared() throws Exception {
		// 1536 bytes is 1.5 KB, shown with two decimals as "1.50KB". After clearing, the label
		// reads "0K".
		File f = new File(app.getExternalCacheDir(), "avatar.png");
		Files.write(f.toPath(), new byte[1536]);
		MyActivity my = start(MyActivity.class, null);
		TextView size = my.findViewById(R.id.set_cache);
		assertEquals("1.50KB", size.getText().toString());

		my.findViewById(R.id.clear_cache_rela).performClick();
		// The label and the file change within the click. The progress dialog stays up until the
		// success toast comes later on the looper.
		assertEquals("0K", size.getText().toString());
		assertFalse(f.exists());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitToast("清除成功！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logoutClearsSessionAndShowsLogin() throws Exception {
		loginAs("driver01", "123456");
		AppApplication ua = (AppApplication) app;
		String sid = ua.getSID();
		// The account and password are saved, so the login page after logout can be checked for an
		// empty password.
		ua.uaSet("account", "driver01");
		ua.uaSet("password", "123456");
		MyActivity my = start(MyActivity.class, null);
		my.findViewById(R.id.exit_sign_btn).performClick();
		Intent next = nextStarted(my);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(my.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", ua.getSID());
		// The server answers -1 for the old sid, so logout ended the session on the server as well
		// as in the app.
		assertEquals(-1, api("/api/account/info.json?sid=" + sid).getIntValue("code"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("", ((EditText) login.findViewById(R.id.etxt_password)).getText().toString());
	}
}
