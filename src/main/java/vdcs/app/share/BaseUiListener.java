/*
 * Turns Tencent share callbacks into long toasts: success, cancel, or an error showing its code,
 * message and detail. onComplete forwards to doComplete, so a subclass can replace only the
 * success handling.
 */
package vdcs.app.share;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {
	Context context;

	public BaseUiListener(Context context) {
		this.context = context;
	}

	protected void doComplete(Object values) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
	}

	public void onError(UiError e) {
		Toast.makeText(
				context,
				"onError:" + "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail,
				Toast.LENGTH_LONG).show();
	}

	public void onCancel() {
		Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Object values) {
		doComplete(values);
	}
}
