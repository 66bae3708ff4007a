/*
 * Extends the QR scanner so that a decoded code returns a car. The order-number parameter and the
 * uuid are pulled from the code's query text and posted with the cached location to "order.manage"
 * with action "return". The outcome goes back to the calling screen as result code 7 or 8, and the
 * screen closes on every path.
 */
package fenlelin.app.page.driver.order;

import android.content.Intent;
import android.graphics.Bitmap;

import fenlelin.app.page.qrcode.ScanQrcodeActivity;

import com.google.zxing.Result;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class ScanQrcodeReturnActivity extends ScanQrcodeActivity {
    /**
     * The caller tells failure from success by these two values.
     */
    public static final int SCAN_FAIL_CODE=7;
    public static final int SCAN_SUCCESS_CODE=8;
    
    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // The scanner's own handling runs first, before this code reads the text.
        super.handleDecode(result, barcode);
        
        
        String str=result.getText();

        // Expects text like "x?orderno=12&uuid=ab", split on ?, then &, then =. A code with fewer
        // parts is reported as a failed scan, and parameters after the second are ignored.
        String orderno_key,orderno,uuid;
        try{
            String[] orders=str.split("[?]");

            String[] strdata=orders[1].split("[&]");
            String ordernos=strdata[0];
            String uuids=strdata[1];

            String[] strorder=ordernos.split("[=]");
            // The parameter name is taken from the code itself, so "orderno=12" posts field
            // "orderno" with value "12", and a different name is posted under that name.
            orderno_key=strorder[0];
            orderno=strorder[1];


            String[ ] struuid=uuids.split("[=]");
            // Only the value is used, and the name before "=" is ignored.
            uuid=struuid[1];
        }catch(ArrayIndexOutOfBoundsException e){
            tips("还车二维码无效");
            setResult(SCAN_FAIL_CODE, new Intent());
            getActivity().finish();
            return;
        }
        
        
        AppRequest req=requestAPI("order.manage");
        req.pushVar("action", "return");
        req.pushPost(orderno_key, orderno);   //orderno
        req.pushPost("uuid", uuid);
        
        // Location and address come from whatever ua last stored under these keys.
        req.pushPost("lng",ua.get("my_lng"));   //经度
        req.pushPost("lat",ua.get("my_lat"));   //纬度
        req.pushPost("address",ua.get("my_address"));  //地址
        req.request(new AppResponse.ListenerJ(){
	        @Override
            public void onSucceed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
                Intent intent=new Intent();
                setResult(SCAN_SUCCESS_CODE, intent);   
                getActivity().finish();
	        }
	        
	        @Override
	        public void onFailed(AppDataI dataObj) {
	            tips(dataObj.getHead("message"));
	            Intent intent=new Intent();
	            setResult(SCAN_FAIL_CODE, intent);   
	            getActivity().finish();
	        };
	        
	        // No setResult is called here, so the caller receives Android's default
	        // RESULT_CANCELED rather than 7 or 8.
	        @Override
	        public void onError() {
	            getActivity().finish();
	        };
	      });
    }
}
