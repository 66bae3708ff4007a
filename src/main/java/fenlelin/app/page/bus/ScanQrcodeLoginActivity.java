/*
 * Once the base scanner has handled a decoded code, opens the location address screen.
 */
package fenlelin.app.page.bus;

import android.graphics.Bitmap;

import fenlelin.app.page.qrcode.ScanQrcodeActivity;

import com.google.zxing.Result;

public class ScanQrcodeLoginActivity extends ScanQrcodeActivity{
	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		super.handleDecode(result, barcode);
		go(LocationAddressActivity.class,true);
	}

}
