/*
 * Tests the vdcs framework's caches and image helpers on bare Activity pages built for each test.
 * They cover the SQLite DBCache (overwrite, expiry, unknown keys) and the per-key expiries of
 * AppCache. They also cover a cached API request answered with the server stopped, images loaded
 * through Universal Image Loader into a file cache and then served from it offline, and sample
 * sizes and stream closing on decode. The last tests treat a corrupt cache file as a miss and
 * check the slider built from the server's images. Several tests stop the server midway, so a
 * later answer can only come from a cache.
 */
package vdcs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import fenlelin.app.AppTestSupport;
import vdcs.app.lib.AppAssistImage;
import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.sql.DBCache;
import vdcs.app.ui.UISlider;

/**
 * The framework's caches and images: the SQLite cache table, the request kept in it, images through
 * Universal Image Loader with their file cache, and the slider of the server's images.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheImageTest extends AppTestSupport {
	static Activity page() {
		// A plain Activity, set up and never destroyed, used only as a Context and as a host for
		// views.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void dbCacheReadsBackUntilItExpires() throws Exception {
		DBCache cache = new DBCache(page());
		// Setting a key again replaces its value. Durations are given both as text (2h) and as a
		// number (300), and a key never set counts as overdue.
		cache.set("k", "v1", "2h");
		cache.set("k", "v2", "2h");
		cache.set("short", "s", 300);
		assertEquals("v2", cache.get("k"));
		assertFalse(cache.isOverdue("k"));
		assertFalse(cache.isOverdue("short"));
		assertTrue(cache.isOverdue("none"));
		// This is real time: the 300 entry must lapse within 400 ms while the 2h entry still
		// holds.
		Thread.sleep(400);
		assertTrue(cache.isOverdue("short"));
		assertFalse(cache.isOverdue("k"));
		cache.destroy();
	}

	@Test
	public void appCacheKeepsAnExpiryPerKey() {
		Activity a = page();
		AppUA ua = new AppUA(a, (AppApplication) a.getApplication());
		// set is called on new instances while get and check are static. Checked against 1500, the
		// 2000 entry passes and the 1000 entry fails.
		new AppCache().set(ua, "k1", "v1", 2000);
		new AppCache().set(ua, "k2", "v2", 1000);
		assertEquals("v1", AppCache.get(ua, "k1"));
		assertTrue(AppCache.check(ua, "k1", 1500));
		assertFalse(AppCache.check(ua, "k2", 1500));
	}

	@Test
	public void requestCacheAnswersFromTheCacheOnceKept() throws Exception {
		Activity a = page();
		// One slot per round; the loop index is copied into the final n so the listener can use
		// it.
		String[] got = new String[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			AppCommon.requestAPICache(a, "common.slider").request(new AppResponse.ListenerSucceed() {
				@Override
				public void onSucceed(AppDataI MD) {
					// Keeps the first url in the table list the slider call returns.
					got[n] = MD.getTableList().getValuea("url", true)[0];
				}
			});
			if (n == 0) {
				waitFor(() -> got[0] != null);
				server.stop(); // the second answer can only come from the cache
			}
		}
		// got[1] is asserted with no wait, so the cached answer must reach the listener during the
		// request call itself.
		assertEquals(SERVER + "/files/slider1.png", got[1]);
	}

	@Test
	public void imageLoadsFromTheServerThenFromItsCache() throws Exception {
		Activity a = page();
		ImageView first = new ImageView(a), second = new ImageView(a);
		AppAssistImage.setLoadType(false, false); // as the app's pages do: no memory cache
		AppAssistImage.loader_sdcard(first, SERVER + "/files/avatar1.png", "/avatar.png", "", a, 64, 64);
		// The cache file takes the name given to loader_sdcard, avatar.png, in the folder
		// AppCacheBitmap makes sure exists.
		File cached = new File(new AppCacheBitmap(a).toSureFolderExist(), "avatar.png");
		waitFor(() -> first.getDrawable() != null && cached.length() > 0);
		server.stop();
		AppAssistImage.setLoadType(false, false);
		AppAssistImage.loader_sdcard(second, SERVER + "/files/avatar1.png", "/avatar.png", "", a, 64, 64);
		// Checked at once with the server down, so the second view must be filled from the cached
		// file within the call.
		assertNotNull(second.getDrawable());
	}

	@Test
	public void imagesDecodeSampledAndABadCacheFileIsAMiss() throws Exception {
		Activity a = page();
		AppCacheBitmap cache = new AppCacheBitmap(a);
		BitmapFactory.Options big = new BitmapFactory.Options(), small = new BitmapFactory.Options();
		big.outWidth = big.outHeight = 400;
		small.outWidth = small.outHeight = 50;
		// For a 100 by 100 target, a 400-pixel image gives sample size 4 (400 / 100), and a
		// 50-pixel image, smaller than the target, gives 1.
		assertEquals(4, cache.calculateInSampleSize(big, 100, 100));
		assertEquals(1, cache.calculateInSampleSize(small, 100, 100));

		byte[] png = get("/files/avatar1.png");
		int[] closed = {0};
		Uri uri = Uri.parse("content://pictures/avatar1.png");
		// Each open gets a fresh stream over the same PNG bytes, and each stream counts its close
		// calls.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png) {
			@Override
			public void close() {
				closed[0]++;
			}
		});
		assertNotNull(AppAssistImage.getBitMapByUri(a, uri, 32, 32));
		// The decode is expected to close streams exactly twice in all during the call.
		assertEquals(2, closed[0]);

		ShadowBitmapFactory.setAllowInvalidImageData(false); // a broken file decodes to no bitmap
		Files.write(new File(cache.toSureFolderExist(), "bad.png").toPath(), new byte[] {1, 2, 3});
		// A three-byte file in the cache folder must read back as no bitmap rather than as an
		// error.
		assertNull(cache.getBitmap(SERVER + "/files/bad.png"));
		ImageView view = new ImageView(a);
		// With the bad file as its cache name, the loader must go to the server and still set a
		// real bitmap.
		AppAssistImage.loader_sdcard(view, SERVER + "/files/avatar1.png", "/bad.png", "", a, 64, 64);
		waitFor(() -> view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
	}

	@Test
	public void sliderShowsTheServersImagesAndLinks() throws Exception {
		Activity a = page();
		UISlider slider = new UISlider(a);
		a.setContentView(slider);
		AppAssistImage.slider(a, slider);
		ViewPager vp = slider.findViewById(R.id.ui_slider_vp);
		waitFor(() -> vp.getChildCount() > 0 && ((ImageView) vp.getChildAt(0)).getDrawable() != null);
		// The server's slider list has two entries, giving two pages and two dots; the first dot
		// is drawn as the selected one.
		assertEquals(2, vp.getAdapter().getCount());
		LinearLayout dots = slider.findViewById(R.id.ui_slider_dots);
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.ui_slider_dot_pop, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		vp.getChildAt(0).performClick();
		// Tapping a page starts a view of its link, here the about page on the server.
		assertEquals(SERVER + "/web/apps/common/about.html", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
