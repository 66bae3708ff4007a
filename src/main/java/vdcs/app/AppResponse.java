/*
 * Listener types for API responses: the full Listener separates success, server failure and
 * network error, while Listeneri handles only success. newListeneri adapts a Listeneri to a full
 * Listener that shows the server message on failure and ignores errors.
 */
package vdcs.app;

import android.app.Activity;

import vdcs.app.lib.AppAssistUI;

/**
 * 请求应答的监听器（AppRequest.request 的参数）
 */
public class AppResponse {

	/**
	 * 完整监听：成功、失败（服务器拒绝）、网络错误
	 */
	public interface Listener {
		void onSucceed(AppDataI dataObj);
		void onFailed(AppDataI dataObj);
		void onError();
	}

	/**
	 * 简易监听：只处理成功，失败时提示服务器的信息
	 */
	public interface Listeneri {
		void onSucceed(AppDataI dataObj);
	}

	public interface ListenerJ extends Listener {}

	public interface ListenerSucceed extends Listeneri {}

	/**
	 * 把简易监听包装为完整监听；网络错误已由AppRequest提示，这里不再处理
	 */
	public static Listener newListeneri(final Activity activity, final Listeneri listeneri) {
		return new Listener() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				listeneri.onSucceed(dataObj);
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				// The message is read from the message field of the response head.
				AppAssistUI.tipsMessage(activity, dataObj.getHead("message"));
			}

			@Override
			public void onError() {
			}
		};
	}
}
