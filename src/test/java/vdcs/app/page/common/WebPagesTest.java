/*
 * Opens the about, feedback and help activities through the inherited start and checks each head
 * bar title and the page its WebView loaded. page takes the last URL loaded into the web view,
 * requires it to lie under the server's common web path, and fetches that path for content checks.
 * The second test feeds a tel: link to the help page's WebViewClient and follows the confirm
 * dialog to a call intent.
 */
package vdcs.app.page.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fenlelin.app.AppTestSupport;
import vdcs.app.R;

/**
 * The framework's web pages: each is titled from its config var and loads its page from the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestSupport {
	static String page(Activity a) throws Exception {
		String url = shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(SERVER + "/web/apps/common/"));
		// The URL is cut to its path because get takes a path relative to SERVER.
		return new String(get(url.substring(SERVER.length())), "utf-8");
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.headbar_title)).getText().toString();
	}

	@Test
	public void eachPageLoadsFromTheServer() throws Exception {
		Activity about = start(AboutActivity.class, null);
		assertEquals("关于我们", title(about));
		assertTrue(page(about).contains("<title>关于我们</title>"));
		Activity feedback = start(FeedbackActivity.class, null);
		assertEquals("意见反馈", title(feedback));
		assertTrue(page(feedback).contains("<form method=\"post\""));
		Activity help = start(HelpActivity.class, null);
		assertEquals("帮助", title(help));
		assertTrue(page(help).contains("href=\"tel:4000000000\""));
	}

	@Test
	public void telLinkAsksThenCalls() throws Exception {
		Activity help = start(HelpActivity.class, null);
		WebView web = help.findViewById(R.id.web);
		// true means the client handled the tel: URL itself, showing a confirm dialog instead of
		// letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打客服电话:4000000000", ((TextView) dialog.findViewById(R.id.ui_alertdialog_txt)).getText().toString());
		dialog.findViewById(R.id.ui_alertdialog_sure_btn).performClick();
		// The ACTION_CALL intent, with the same tel: URI, is started only after the confirm click.
		Intent call = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
