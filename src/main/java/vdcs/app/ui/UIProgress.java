/*
 * An untitled loading dialog with a transparent background that an outside touch cannot close. Its
 * show and close calls do nothing when the dialog is already in the wanted state.
 */
package vdcs.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import vdcs.app.R;

/**
 * 加载中的进度对话框（ui_progress_loading）
 */
public class UIProgress extends Dialog {
	protected Context context;

	public UIProgress(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_progress_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		// Skips showing once the owning activity is finishing. A context that is not an Activity
		// is always allowed.
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;
		if (!isShowing()) show();
	}

	public void closeDialog() {
		if (isShowing()) dismiss();
	}

	/**
	 * 对话框窗口是否在屏幕上
	 */
	public boolean isShown() {
		// Unlike isShowing alone, this also requires the window's decor view to be shown.
		return isShowing() && getWindow().getDecorView().isShown();
	}
}
