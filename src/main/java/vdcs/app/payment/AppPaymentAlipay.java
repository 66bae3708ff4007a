/*
 * Builds an Alipay PayTask for the Activity and discards what getVersion returns.
 */
package vdcs.app.payment;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

public class AppPaymentAlipay {
	public void getSDKVersion(Activity that) {   
	     PayTask payTask = new PayTask(that);  
	     payTask.getVersion();  
	}
}
