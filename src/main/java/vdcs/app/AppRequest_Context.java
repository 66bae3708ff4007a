/*
 * Builds and sends an API request with only a Context. buildURL derives the address from the real
 * API base, apiname and the json serve type, together with treeParam. request sends a GET when
 * nothing was pushed with pushPost, and a POST carrying those fields otherwise, queued on
 * AppRequestQueue. The response is parsed as JSON and routed to onSucceed or onFailed, and
 * transport errors go to onError.
 */
package vdcs.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import vdcs.app.lib.AppDataJSON;
import vdcs.app.lib.AppRequestQueue;
import vdcs.app.lib.AppRequestString;
import vdcs.util.DCS;
import vdcs.util.utilTree;

/**
 * 无Activity的API请求（Context即可）：不显示进度，不提示，不处理重新登录，不带sid
 */
public class AppRequest_Context {

	/**
	 * The application context, so a request that outlives an activity doesn't hold on to that
	 * activity.
	 */
	protected Context ocontext;
	protected String apiname = "status";
	protected utilTree treeParam = new utilTree(true);
	/**
	 * Stays null until the first pushPost; once it exists, request switches to POST.
	 */
	protected Map<String, String> paramPost;

	public AppRequest_Context(Context context) {
		ocontext = context.getApplicationContext();
	}

	public static AppRequest_Context newInstancei(Context context, String apiname) {
		AppRequest_Context areq = new AppRequest_Context(context);
		areq.apiname = apiname;
		return areq;
	}

	public void pushPost(String key, Object value) {
		if (paramPost == null) paramPost = new HashMap<String, String>();
		// Values are stringified, so null becomes "null"; a repeated key overwrites the earlier
		// value.
		paramPost.put(key, String.valueOf(value));
	}

	public String buildURL() {
		return DCS.urlLink(DCS.rv(DCS.rv(AppCommon.apiURLReal() + "{api}.{serve}", "api", DCS.r(apiname, ".", "/")), "serve", "json"), treeParam);
	}

	public void request(final AppResponse_Context.Listener rListener) {
		String url = buildURL();
		AppCommon.logi("REQUEST.CONTEXT", url);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppDataI aData = new AppDataJSON();
				aData.loader(response);
				// Success or failure is decided by the parsed JSON, not by the HTTP status.
				if (aData.isSucceed()) rListener.onSucceed(aData);
				else rListener.onFailed(aData);
			}
		};
		Response.ErrorListener listenerError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				rListener.onError();
			}
		};
		AppRequestString request;
		if (paramPost == null) {
			request = new AppRequestString(Request.Method.GET, url, listener, listenerError);
		} else {
			// The anonymous subclass supplies the POST form fields, read from paramPost at send
			// time.
			request = new AppRequestString(Request.Method.POST, url, listener, listenerError) {
				@Override
				protected Map<String, String> getParams() {
					return paramPost;
				}
			};
		}
		AppRequestQueue.getInstance(ocontext).add(request);
	}
}
