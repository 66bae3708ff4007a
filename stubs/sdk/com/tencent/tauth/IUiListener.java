// Stand-in for the QQ Open SDK's IUiListener (the SDK is not on a public registry).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
