package fenlelin.app.page.bus;

import android.graphics.Bitmap;

import fenlelin.app.page.qrcode.ScanQrcodeActivity;

import com.google.zxing.Result;

public class ScanQrcodeLoginActivity extends ScanQrcodeActivity{
	@Override
	public void handleDecode(Result obj, Bitmap barcode) {
		super.handleDecode(obj, barcode);
		go(LocationAddressActivity.class,true);
	}

}
