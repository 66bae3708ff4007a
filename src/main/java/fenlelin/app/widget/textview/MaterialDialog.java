/*
 * Wraps a title-less Dialog whose content is the inflated layout_materialdialog, on a transparent
 * window background. setContentView swaps the caller's view into that layout's contentView
 * container, and show and dismiss forward to the dialog.
 */
package fenlelin.app.widget.textview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import fenlelin.app.R;

/**
 * Material 风格对话框（布局 layout_materialdialog），内容视图放在 contentView 中
 */
public class MaterialDialog {
	private final Dialog dialog;
	private final View window;

	public MaterialDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = LayoutInflater.from(context).inflate(R.layout.layout_materialdialog, null);
		dialog.setContentView(window);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 设置自定义内容视图
	 * @param view
	 */
	public void setContentView(View view) {
		ViewGroup content = (ViewGroup) window.findViewById(R.id.contentView);
		// Clearing first makes each call replace the previous content instead of stacking views;
		// the view passed in must not already have a parent.
		content.removeAllViews();
		content.addView(view);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
