/*
 * Builds string requests that skip Volley's cache and never retry, and decodes each body with the
 * charset the response declares, or UTF-8 when it declares none.
 */
package vdcs.app.lib;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * API请求：应答未声明编码时按UTF-8解码；不缓存；不重发（POST不可重复提交）
 */
public class AppRequestString extends StringRequest {

	public AppRequestString(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		setShouldCache(false);
		// The timeout is 15 seconds, with zero retries and a backoff of 1, so a timed-out POST
		// fails instead of being sent twice.
		setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// A declared charset the platform does not support falls back to the platform default
			// charset.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
