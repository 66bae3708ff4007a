/*
 * GET requests are keyed by their built URL. requestGet answers from DBCache when an unexpired,
 * non-empty entry exists and goes to the network otherwise. reponse_listener wraps the normal
 * listener so that a successful network answer to a GET is stored under the same key for
 * cacheExpire before it is passed on.
 */
package vdcs.app;

import android.app.Activity;

import com.android.volley.Response;

import vdcs.app.lib.AppDataJSON;
import vdcs.app.sql.DBCache;

/**
 * 带缓存的API请求：GET请求成功的应答按URL存入SQLite缓存（DBCache），
 * 在过期前同一URL直接由缓存应答，不再请求服务器
 */
public class AppRequestCache extends AppRequest {
	/**
	 * 缓存时长（DBCache格式：d/h/m 或毫秒）
	 */
	public String cacheExpire = "1h";

	public AppRequestCache(Activity activity, String apiname) {
		super(activity);
		setAPI(apiname);
	}

	@Override
	protected void requestGet(final AppResponse.Listener rListener) {
		String key = buildURL(null, null);
		DBCache cache = new DBCache(getContext());
		// An expired entry counts as a miss; the DBCache is destroyed right after the read.
		String cached = cache.isOverdue(key) ? null : cache.get(key);
		cache.destroy();
		if (cached != null && !cached.equals("")) {
			AppCommon.logi("REQUEST.CACHE", key);
			// Cached text goes through the parent listener directly, so it isn't written back to
			// the cache.
			super.reponse_listener(rListener).onResponse(cached);
		} else {
			super.requestGet(rListener);
		}
	}

	@Override
	public Response.Listener<String> reponse_listener(final AppResponse.Listener rListener) {
		final Response.Listener<String> listener = super.reponse_listener(rListener);
		// POST requests skip caching entirely.
		if (paramPost != null) return listener;
		final String key = buildURL(null, null);
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppDataI aData = new AppDataJSON();
				aData.loader(response);
				// Only responses the server marks as succeeded are cached, so a failure is
				// requested again next time.
				if (aData.isSucceed()) {
					DBCache cache = new DBCache(getContext());
					cache.set(key, response, cacheExpire);
					cache.destroy();
				}
				listener.onResponse(response);
			}
		};
	}
}
