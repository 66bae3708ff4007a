/*
 * Success, failure and error listener for AppRequest_Context requests; ListenerJ is an empty
 * subtype.
 */
package vdcs.app;

/**
 * AppRequest_Context（无界面的请求）的应答监听器
 */
public class AppResponse_Context {

	public interface Listener {
		void onSucceed(AppDataI dataObj);
		void onFailed(AppDataI dataObj);
		void onError();
	}

	public interface ListenerJ extends Listener {}
}
