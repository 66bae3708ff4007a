/*
 * Captures and reports crashes. init installs this singleton as the default uncaught-exception
 * handler, keeping the previous one, and then reports any stored crash. On a crash, the stack
 * trace together with the device model, SDK level and thread name is committed to the crash
 * preferences before the previous handler runs. report posts the stored text to the crash API and
 * removes it only on success, so a failed upload is retried at the next init.
 */
package vdcs.app.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest_Context;
import vdcs.app.AppResponse_Context;

/**
 * 崩溃处理：未捕获的异常写入首选项（crash），下次启动时上报到API crash，再交给系统原来的处理器
 */
public class AppErrorHandler implements Thread.UncaughtExceptionHandler {
	private static AppErrorHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized AppErrorHandler getInstance() {
		if (instance == null) instance = new AppErrorHandler();
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		// Only the first init installs the handler, so repeated calls don't chain it to itself.
		if (defaultHandler == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		report();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String info = "model=" + Build.MODEL + "\nsdk=" + Build.VERSION.SDK_INT + "\nthread=" + thread.getName() + "\n" + sw;
		// commit rather than apply, so the write finishes synchronously before the process goes
		// down.
		prefs().edit().putString("errors", info).commit();
		// Handing the crash on afterwards lets the previous handler act as it would without this
		// one.
		if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * 上报上次崩溃的记录，成功后清除
	 */
	protected void report() {
		String errors = prefs().getString("errors", "");
		if (errors.equals("")) return;
		AppRequest_Context areq = AppRequest_Context.newInstancei(context, "crash");
		areq.pushPost("filename", "crash");
		areq.pushPost("errors", errors);
		areq.request(new AppResponse_Context.ListenerJ() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				prefs().edit().remove("errors").commit();
			}

			@Override
			public void onFailed(AppDataI dataObj) {
			}

			@Override
			public void onError() {
			}
		});
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("crash", Context.MODE_PRIVATE);
	}
}
