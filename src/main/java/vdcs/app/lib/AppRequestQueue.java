/*
 * Lazily creates one Volley request queue on the application context, so it holds no Activity, and
 * returns that same queue to every caller.
 */
package vdcs.app.lib;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列
 */
public class AppRequestQueue {
	private static RequestQueue rQueue;

	public static synchronized RequestQueue getInstance(Context context) {
		if (rQueue == null) rQueue = Volley.newRequestQueue(context.getApplicationContext());
		return rQueue;
	}
}
