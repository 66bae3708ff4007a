/*
 * Walks the app from its launch intent through at most three pages under Robolectric, with the API
 * server running on a fixed port and stopped in a finally block. Each page's activity is built and
 * set up, then its main looper is advanced until the activity starts another one or the wait runs
 * out. The shown texts of its view tree are then printed, and the started intent becomes the next
 * page.
 */
package vdcs.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * Start command (README): starts the stand-in API server on 127.0.0.1:18080 and the app under Robolectric
 * from the manifest's launcher, follows the pages it opens and prints each one with its texts.
 *
 *   mvn -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(18080);
		try {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("fenlelin.app");
			// The loop ends after three pages, or as soon as a page starts nothing within its
			// wait, because intent is reset to null before polling.
			for (int page = 0; page < 3 && intent != null; page++) {
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity a = Robolectric.buildActivity(c, intent).setup().get();
				intent = null;
				// At most 50 rounds of 100 ms of looper time, about 5 s in all. The real 20 ms
				// sleep gives work on other threads time to post back before the next poll.
				for (int i = 0; i < 50 && intent == null; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(20);
					intent = shadowOf(a).getNextStartedActivity();
				}
				System.out.println("[StartApp] " + c.getName() + " " + texts(a.getWindow().getDecorView(), new ArrayList<String>()));
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first and in child order. It appends the text of each shown, non-empty TextView to out
	 * and returns that same list.
	 */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}
}
