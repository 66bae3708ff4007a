/*
 * Checks that the manager's my page measures the image loader's cache directory, and that clearing
 * it brings the shown size to zero, also when the page is opened again. One megabyte is written
 * under the cache's images folder before the page starts, so the first reading is 1.00Mb. The test
 * advances the main looper two seconds after the click, then reads the toast and the new size.
 */
package fenlelin.app.page.manage.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.utils.StorageUtils;

import fenlelin.app.AppTestSupport;
import fenlelin.app.R;

/**
 * The manager's "my" page: the cache it shows is the cache it clears.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageMyActivityTest extends AppTestSupport {

	@Test
	public void clearingEmptiesTheCacheItMeasures() throws Exception {
		File cached = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "images/a.jpg");
		cached.getParentFile().mkdirs();
		// 1024 * 1024 = 1048576 bytes, shown as 1.00Mb. The file sits in a subfolder, so the
		// measure must count nested files.
		Files.write(cached.toPath(), new byte[1024 * 1024]);
		ManageMyActivity my = start(ManageMyActivity.class, null);
		TextView size = my.findViewById(R.id.adminstrators_set_cache);
		assertEquals("1.00Mb", size.getText().toString());

		my.findViewById(R.id.administrators_clear_cache_rela).performClick();
		// Advances the paused main looper two seconds of looper time, so work the click posted,
		// delayed or not, runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00Mb", size.getText().toString());
		// A new page measures again, which shows the files are gone and not just the label reset.
		my = start(ManageMyActivity.class, null);
		assertEquals("0.00Mb", ((TextView) my.findViewById(R.id.adminstrators_set_cache)).getText().toString());
	}
}
