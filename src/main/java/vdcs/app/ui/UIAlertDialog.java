/*
 * Shows a confirm dialog with a custom layout, a message and two buttons whose labels can be
 * overridden. The setters only store fields, which showAlertDialog reads when it builds the
 * dialog, so they must be called before it. Every close path passes a code to buttonClick, which
 * forwards it to the context only when isNeedInterface is true and the context implements
 * AlerDialogButtonClick.
 */
package vdcs.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import vdcs.app.R;

/**
 * 提示对话框（ui_alertdialog）：确定、取消两个按钮；
 * isNeedInterface时把点击通知给实现了AlerDialogButtonClick的context：1确定，0取消，2其它方式关闭（返回键）
 */
public class UIAlertDialog {
	public static final int CANCEL = 0;
	public static final int SURE = 1;
	public static final int DISMISS = 2;

	public boolean isNeedInterface = false;
	protected Context context;
	protected String message;
	protected String sureText = null;
	protected String cancelText = null;
	protected boolean touchOutside = true;
	protected AlertDialog dialog;

	public UIAlertDialog(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void setTouchOutside(boolean touchOutside) {
		this.touchOutside = touchOutside;
	}

	public void setSureButtonText(String text) {
		sureText = text;
	}

	public void setCancelButtonText(String text) {
		cancelText = text;
	}

	public void showAlertDialog() {
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(touchOutside);
		// The back key, or an outside touch when touchOutside allows it, cancels the dialog and
		// reports DISMISS. The buttons call dismiss, which does not fire this listener, so each
		// close reports exactly one code.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				buttonClick(DISMISS);
			}
		});
		dialog.show();
		// AlertDialog在show时设置自己的布局，所以内容在show之后设置
		dialog.getWindow().setContentView(R.layout.ui_alertdialog);
		((TextView) dialog.getWindow().findViewById(R.id.ui_alertdialog_txt)).setText(message);
		TextView sure = (TextView) dialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn);
		TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn);
		// A null text keeps the label that the layout defines.
		if (sureText != null) sure.setText(sureText);
		if (cancelText != null) cancel.setText(cancelText);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog before notifying, so the callback runs with the dialog
				// already closing.
				dialog.dismiss();
				buttonClick(SURE);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonClick(CANCEL);
			}
		});
	}

	/**
	 * Does nothing when the flag is off or when the context lacks the interface, so plain contexts
	 * get no callback.
	 */
	protected void buttonClick(int id) {
		if (isNeedInterface && context instanceof AlerDialogButtonClick) {
			((AlerDialogButtonClick) context).alerDialogButtonClickEvent(id);
		}
	}

	public interface AlerDialogButtonClick {
		void alerDialogButtonClickEvent(int id);
	}
}
