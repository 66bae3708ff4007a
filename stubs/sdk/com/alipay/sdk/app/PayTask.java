// Stand-in for the Alipay SDK's PayTask (the old pay(String) API): there is no Alipay here, so every
// payment answers unpaid (resultStatus 6001, cancelled) and no account exists.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={Alipay is not available: not paid};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
