/*
 * Lets a driver photograph a car's exterior and dashboard for one order and upload both. The order
 * number comes from ctl.bundle, or from the ua store when there is no bundle, and fixes the two
 * file names. The camera writes into those files, and onActivityResult reloads them as bitmaps;
 * initPic also reloads any files left from an earlier visit. Submit requires both bitmaps and
 * sends two chained "order.upload" requests, pic1 and then pic2. The screen finishes only after
 * the second succeeds, and every failure turns the button back on.
 */
package fenlelin.app.page.driver.order;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fenlelin.app.R;
import fenlelin.app.util.FullScreenControl;
import fenlelin.app.widget.imageView.ImageAssist;

import java.util.ArrayList;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistImage;

public class OrderUploadPhotoActivity extends AppActivityi implements View.OnClickListener{
    String orderno="";
    Button submit;
    FrameLayout upload_appearance_photo,upload_dashboard_photo;
    ImageView upload_appearance,upload_dashboard;
    View systemBar,headbar;
    String filename_a,filename_d;
    Bitmap pic_a,pic_d;
    /**
     * type records which photo the camera was opened for, and openCamera reads it to pick the file
     * and the request code.
     */
    String photo1,photo2,type;
    /**
     * These request codes are matched again in onActivityResult to decide which bitmap to reload.
     */
    public static final int REQ_APPEARANCE = 21;
    public static final int REQ_DASHBOARD = 22;
    public static int PIC_WIDTH=400;
    public static int PIC_HEIGHT=250;
    
    @Override
    public int getLayoutID() {
        return R.layout.order_upload_photo;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPic runs last because it needs both the image views from initView and the file names
        // from initBundle.
        initView();
        initBundle();
        initFullScreenBar();
        initControl();
        initPic();
    }
    
    private void initView(){
        systemBar=$(R.id.driver_order_upload_photo_systembar);
        headbar=$(R.id.headbar);
        upload_appearance_photo=(FrameLayout)$(R.id.order_upload_appearance_photo);
        upload_dashboard_photo=(FrameLayout)$(R.id.order_upload_dashboard_photo);
        upload_appearance=(ImageView)$(R.id.upload_appearance);
        upload_dashboard=(ImageView)$(R.id.upload_dashboard);
        submit=(Button)$(R.id.driver_order_photo_submit);
        submit.setOnClickListener(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
    }

    private void initBundle(){
        if(ctl.bundle!=null){
            orderno=ctl.bundle.getString("orderno");
            // The order number is saved into ua, so a later start without a bundle can still
            // recover it in the else branch.
            ua.set("orderno", orderno);
        }else{
            orderno=ua.get("orderno");
        }
        // For order "12" the files are "12_a.png" and "12_d.png". Camera and loader use the same
        // names, so retaking a photo overwrites the earlier one.
        filename_a=orderno+"_a.png";
        filename_d=orderno+"_d.png";
    }
    
    public void initControl(){
        upload_appearance_photo.setOnClickListener(this);
        upload_dashboard_photo.setOnClickListener(this);
    }
    
    public void initPic(){
        // Height comes before width here, as in onActivityResult.
        pic_a=AppAssistImage.getBitmap_sdcard(filename_a,getActivity(),PIC_HEIGHT,PIC_WIDTH);
        pic_d=AppAssistImage.getBitmap_sdcard(filename_d,getActivity(),PIC_HEIGHT,PIC_WIDTH);
        
        // A null bitmap means no saved file could be loaded, and the layout's own image stays in
        // place.
        if(pic_a!=null){
            upload_appearance.setImageBitmap(pic_a);
        }
        if(pic_d!=null){
            upload_dashboard.setImageBitmap(pic_d);
        }
    }

    private void initFullScreenBar() {
            ArrayList<View> list=new ArrayList<View>();
            list.add(systemBar);
            list.add(headbar);
            FullScreenControl.initFullScreenBar(getActivity(), systemBar, list,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.order_upload_appearance_photo:
            type="appearance";
            openCamera();
            break;
        case R.id.order_upload_dashboard_photo:
            type="dashboard";
            openCamera();
            break;
        case R.id.driver_order_photo_submit:
            // Both bitmaps must be loaded, either from an earlier visit or from a finished camera
            // shot.
            if(pic_a==null || pic_d==null){
                tips("请拍好照片再上传，谢谢");
            }else{
               upLoadAvatar();
            }
            break;
        default:
            break;
        }
    }
    
    public void openCamera(){
        Uri uri=null;
        if("appearance".equals(type)){
            uri=AppAssistImage.getBitmapUri(filename_a,getActivity());
        }else if("dashboard".equals(type)){
            uri=AppAssistImage.getBitmapUri(filename_d,getActivity());
        }
        // If type was never set, uri stays null and the camera is not opened.
        if(uri==null){
            tips("保存图片路径有误！");
        }else{
            Intent takePhotoIntent=new Intent( MediaStore.ACTION_IMAGE_CAPTURE);  
            // With EXTRA_OUTPUT the camera saves into the given file, which is why the returned
            // Intent is never read.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
            
            if("appearance".equals(type)){
                startActivityForResult(takePhotoIntent, REQ_APPEARANCE);
            }else{
                startActivityForResult(takePhotoIntent, REQ_DASHBOARD);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture changes nothing, so the earlier bitmap, if any, is kept.
        if (resultCode == RESULT_OK  && (requestCode==REQ_APPEARANCE || requestCode==REQ_DASHBOARD)) {
            if(requestCode==REQ_APPEARANCE){
                pic_a=AppAssistImage.getBitmap_sdcard(filename_a, getActivity(), PIC_HEIGHT, PIC_WIDTH);  //注意顺序
                upload_appearance.setImageBitmap(pic_a);
            }else if(requestCode==REQ_DASHBOARD){
                pic_d=AppAssistImage.getBitmap_sdcard(filename_d, getActivity(), PIC_HEIGHT, PIC_WIDTH);
                upload_dashboard.setImageBitmap(pic_d);
            }else{
                tips("获取照片出错！");
            }
        }
    }
    
    public void upLoadAvatar(){
        // Disabling the button blocks repeat taps while the requests run. Each failure and error
        // path turns it back on.
        submit.setClickable(false);
        AppRequest areq=requestAPI("order.upload");
        areq.pushVar("action","pic");
        areq.pushPost("orderno", orderno);
        // The second request is sent only after this one succeeds. If the second fails, the first
        // photo has already been sent, and a retry sends both again.
        areq.pushPost("pic1", ImageAssist.file2basecode(pic_a));
        areq.request(new AppResponse.ListenerJ(){
            @Override
            public void onSucceed(AppDataI dataObj) {
                AppRequest areq=requestAPI("order.upload");
                areq.pushVar("action","pic");
                areq.pushPost("orderno", orderno);
                areq.pushPost("pic2", ImageAssist.file2basecode(pic_d));
                areq.request(new AppResponse.ListenerJ(){
                    @Override
                    public void onSucceed(AppDataI dataObj) {
                        tips("上传成功");
                        // The screen closes only after both uploads have succeeded.
                        getActivity().finish();
                    }
                    
                    @Override
                    public void onFailed(AppDataI dataObj) {
                        tips(dataObj.getHead("message"));
                        submit.setClickable(true);
                    };
                    
                    @Override
                    public void onError() {
                        tips(getResources().getString(R.string.error_request));
                        submit.setClickable(true);
                    };
                  });
            }
            
            @Override
            public void onFailed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
                submit.setClickable(true);
            };
            
            @Override
            public void onError() {
                tips(getResources().getString(R.string.error_request));
                submit.setClickable(true);
            };
          });
    }
    
}
