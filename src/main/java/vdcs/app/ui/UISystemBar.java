/*
 * Static helpers that request a translucent status bar on API 19 and later, and that read the
 * status bar height in pixels.
 */
package vdcs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * 系统状态栏：透明状态栏及其高度
 */
public class UISystemBar {

	/**
	 * 设置透明状态栏（4.4及以上），成功返回true
	 */
	public static boolean setSystemBarTransparent(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			return true;
		}
		return false;
	}

	/**
	 * 状态栏高度（px）
	 */
	public static int getSystembarHeight(Context context) {
		// Looks up the framework dimen by name. When it is not found, the id is 0 and the height
		// is reported as 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
