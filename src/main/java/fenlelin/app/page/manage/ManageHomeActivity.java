/*
 * Shows the manager's home screen: the account name and avatar from the account.info request,
 * links to the manager profile and car-wash pages, and a bottom dialog for replacing the avatar.
 * initData sets the shared uri field to a file in the bitmap cache folder. Every later step of the
 * avatar flow uses that same uri: the camera writes to it, the crop screen writes to it, and the
 * upload reads from it. So initData must have finished before the dialog is used. onActivityResult
 * sends a captured or picked image on to the crop screen, then shows and uploads the cropped
 * result.
 */
package fenlelin.app.page.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.page.manage.my.ManageMyActivity;
import fenlelin.app.page.manage.order.CarWashActivity;
import fenlelin.app.style.MainColorSettings;
import fenlelin.app.widget.imageView.ImageAssist;
import fenlelin.app.widget.imageView.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistImage;
import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.lib.AppIO;
import vdcs.app.ui.UISystemBar;

public class ManageHomeActivity extends AppActivityi implements
		View.OnClickListener {
	
	/**
	 * Edge length in pixels used to load the avatar and to set the crop aspect ratio and output
	 * size, so a cropped avatar is square, 300 by 300.
	 */
	public static int portraitSize = 300;
	
	/** 拍完照片的URI地址 */
	Uri uri;
	
	/**
	 * Request codes for onActivityResult. REQ_LOCAL is shared by the camera and the pre-KitKat
	 * gallery pick, REQ_LOCAL2 marks the KitKat-and-later document picker, and REQ_PHOTOZOOM marks
	 * the crop screen.
	 */
	public static final int REQ_LOCAL = 0x15;
	public static final int REQ_LOCAL2 = 0x16;
	public static final int REQ_PHOTOZOOM = 0x17;
	Button car_wash;
	/**
	 * Avatar choice dialog, kept as a field so onClick and onActivityResult can dismiss it; it is
	 * null until showPortraitDialog first runs.
	 */
	AlertDialog dialog;
	LinearLayout home_my, headbar;
	RoundedImageView manage_my_image;
	
	TextView manage_my_account;
	View systemBar;
	@Override
	public int getLayoutID() {
		return R.layout.manage_home;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		initView();
		initData();
		// The top view is padded down by the bar height only when the status bar could be made
		// transparent, so content does not sit beneath the bar.
		if (UISystemBar.setSystemBarTransparent(getActivity()))
			setSystemBarBg(findViewById(R.id.manage_home_sysyem_bg));
		setMainStyle();
 
	}
 
	private void initView() {
		car_wash=(Button)$(R.id.administrators_car_wash);
		car_wash.setOnClickListener(this);
		home_my = (LinearLayout) $(R.id.manage_home_my);
		home_my.setOnClickListener(this);
		manage_my_image = (RoundedImageView) $(R.id.manage_my_image);
		manage_my_image.setOnClickListener(this);
		manage_my_account=(TextView) $(R.id.manage_my_account);
	}

	/**
	 * Runs from both onCreate and onResume, so the name, avatar and uri are refreshed each time
	 * the screen returns to the foreground, including after the camera or crop screens close.
	 */
	public void initData() {
		/* 获取用户基本信息 */
		AppRequest areq = requestAPI("account.info");
		areq.request(new AppResponse.ListenerSucceed() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				/* 个人信息 */
				String name = dataObj.getString("names");
				manage_my_account.setText(name);
				
				AppCacheBitmap bcCache = new AppCacheBitmap(getActivity());
				String fileName = dataObj.getString("avatar");
				if (fileName != null) {
				// Keeps only the last path segment of the avatar address, e.g. "a/b/c.jpg" becomes
				// "/c.jpg", so the cached file inside the cache folder is named after the server
				// file.
				String arr[] = fileName.split("/");
				fileName = arr[arr.length - 1];
				fileName = "/" + fileName;
				}
				// This uri is where the camera and crop screens write, and the file that
				// upLoadAvatar reads.
				uri = Uri.parse("file://" + bcCache.toSureFolderExist()
				+ fileName);
		
				AppAssistImage.setLoadType(false, false);
				AppAssistImage.loader_sdcard(manage_my_image, dataObj.getString("avatar"), fileName, "",
				getActivity(), portraitSize, portraitSize);
				
			}
		});
 
		 
	}
	/**
	 * Adds the system bar height to the existing top padding; calling it twice on the same view
	 * would add the height twice.
	 */
	public void setSystemBarBg(View systemBar) {
		int top = UISystemBar.getSystembarHeight(getActivity());
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar
				.getPaddingTop()
				+ top, systemBar.getPaddingRight(),
				systemBar.getPaddingBottom());
	}
	public void setMainStyle() {
		setMainStyle(0);
	}
	public void setMainStyle(int operation_type) {
		MainColorSettings.initMainColor(operation_type,
				setChangeColorViewList());
	}
	
	/**
	 * Looks up the status bar background and the title bar, stores them in the systemBar and
	 * headbar fields, and returns them in that order for MainColorSettings to tint.
	 */
	public ArrayList<View> setChangeColorViewList() {
		systemBar = $(R.id.manage_home_sysyem_bg);
		headbar=(LinearLayout) $(R.id.manage_home_title_bg);
 
		
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		
		return list;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {
		// One handler serves both the page views and the three buttons inside the avatar dialog,
		// because showPortraitDialog registers this activity as their listener.
		switch (v.getId()) {
		case R.id.manage_home_my:
			go(ManageMyActivity.class);
			break;
		case R.id.manage_my_image:
			showPortraitDialog();
			break;
		case R.id.administrators_car_wash:
			go(CarWashActivity.class);
			break;
		case R.id.page_my_modify_btn_camera:
			openCamera();
			break;
		case R.id.page_my_modify_btn_album:
			openGallery();
			break;
		case R.id.page_my_modify_btn_cancel:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}

	// 头像点击弹出框
	public void showPortraitDialog() {
		// 得到view
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.personal_my_modifyinfo_avatar, null);

		// 得到定制的dialog
		dialog = new AlertDialog.Builder(getActivity()).create();
		// 自定义图层的样式
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 底部出现
		window.setWindowAnimations(R.style.shareWindow); // 添加动画
		// The no-title feature is requested before show(), since window features must be set
		// before the dialog's content is created.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// Stretches the dialog window to the full display width, with height wrapping its content.
		dialog.getWindow().setLayout(
				getResources().getDisplayMetrics().widthPixels,
				LayoutParams.WRAP_CONTENT);

		dialog.setContentView(view);

		Button btn_camera = (Button) view
				.findViewById(R.id.page_my_modify_btn_camera);
		Button btn_album = (Button) view
				.findViewById(R.id.page_my_modify_btn_album);
		Button btn_cancel = (Button) view
				.findViewById(R.id.page_my_modify_btn_cancel);

		btn_camera.setOnClickListener(this);
		btn_album.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	/** 打开照相机，拍照片 */
	public void openCamera() {
		// The camera saves the full-size photo to uri instead of returning a thumbnail, and its
		// result arrives as REQ_LOCAL.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");// 跳转到拍照界面的意图
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 设置图片路径
		startActivityForResult(intent, REQ_LOCAL);// 跳转
	}

	/** 开启手机系统的截图功能 */
	public void startPhoneZoom(Uri uri2) {
		 
		// Crops the image at uri2 and writes the JPEG result over the file at uri. On the
		// REQ_LOCAL path uri2 is uri itself, and on the gallery path it is the picked file; both
		// end with the cropped avatar in the same file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri2, "image/*");
		intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", portraitSize);
		intent.putExtra("aspectY", portraitSize);
		intent.putExtra("outputX", portraitSize);
		intent.putExtra("outputY",portraitSize);
 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// /保存到原文件
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());// 设置文件格式
		intent.putExtra("return-data", false); // 不以数据流的形式返回
		intent.putExtra("scale", true);// 设置是否保持比例不变
		intent.putExtra("scaleUpIfNeeded", true);// 允许放大
		startActivityForResult(intent, REQ_PHOTOZOOM);// 跳转
	}
	//打开手机本地相册
    public void openGallery(){
    	 
    	Intent intent;
		// From KitKat on, the document picker returns a content address, which onActivityResult
		// turns into a file path before cropping. Earlier versions put the crop extras on the pick
		// itself and report under REQ_LOCAL, which then runs the crop screen on uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
		}
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			startActivityForResult(intent, REQ_LOCAL2); // 4.4以后
		} else {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", portraitSize);
			intent.putExtra("aspectY", portraitSize);
			intent.putExtra("outputX", portraitSize);
			intent.putExtra("outputY", portraitSize); 
			startActivityForResult(intent, REQ_LOCAL); // 4.4之前
		}
		 
		
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled result matches no branch and leaves the avatar unchanged.
    	if (resultCode == Activity.RESULT_OK && requestCode == REQ_LOCAL) {// 本地图片开启截图功能
					try {
						ImageAssist.getBitMapByUri(getActivity(), uri,
								portraitSize, portraitSize);
						startPhoneZoom(uri);
	                    if (dialog != null) {
                        dialog.dismiss();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == REQ_LOCAL2) {
			
			String imgPath = ImageAssist.getPath(getActivity(), data.getData());

			startPhoneZoom(Uri.fromFile(new File(imgPath)));
			
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == REQ_PHOTOZOOM) {
			// 截图完成
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				manage_my_image.setImageBitmap(BitmapFactory.decodeStream(in)); // 将剪切的图片保存到更新后的头像
               if (dialog != null) {
                        dialog.dismiss();
					}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				upLoadAvatar(BitmapFactory.decodeStream(in));
              if (dialog != null) {
                        dialog.dismiss();
					}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
    }
	
 
	// 上传头像
	public void upLoadAvatar(Bitmap bitmap) {

		// The upload body is the file at uri as encoded by AppIO.file2basecode, and an empty
		// result is treated as failure with no request sent. The bitmap parameter is only
		// displayed once the server reports success.
		String basecode = AppIO.file2basecode(uri.getPath());
		if ("".equals(basecode)) {
			tips("上传失败请重试");
		} else {

			AppRequest areq = requestAPI("account.modify.avatar");
			areq.pushPost("basecode", basecode);
			areq.request(new AppResponse.ListenerSucceed() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					// 将剪切的图片保存到更新后的头像
					manage_my_image.setImageBitmap(bitmap);
					tips("头像上传成功");
				 
				}
			});

		}  
	}

}
