/*
 * Shows the "my settings" page and routes each row tap to a sub-screen, a version check, cache
 * clearing or logout. The cache row shows the size of the app's external cache directory, computed
 * by walking it recursively in getFolderSize and formatting the total with getFormatSize. Clearing
 * deletes that directory's contents, refreshes the size label and plays a short progress dialog.
 * Logout calls the "account.logout" API. Whether the server accepts it or not, logout removes the
 * stored sid, account and password from ua.
 */
package fenlelin.app.page.driver.my;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.page.account.LoginActivity;
import fenlelin.app.util.FullScreenControl;
import fenlelin.app.version.VersionAssist;
import fenlelin.app.widget.textview.MaterialDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import vdcs.app.AppActivityi;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.iface.iAppPage;
import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.update.AppUpdate;

/**
 * 我的设置
 */
public class MyActivity extends AppActivityi implements View.OnClickListener,iAppPage {
	Button exit_sign_btn;
	RelativeLayout clear_cache_rela,personal_data_rela,common_address_rela,common_problem_rela,detection_update_rela,change_password_rela;
	AppCacheBitmap appCacheBitmap;
	View systemBar,headbar;
	TextView cache;
	File mycache;
	ProgressBar progressbar;
	@Override
	public int getLayoutID() {
		return R.layout.driver_personal_info;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initControl depends on initView having looked up every row first; otherwise
		// setOnClickListener would be called on null fields.
		initControl();
		initFullScreenBar();
	}
	private void initView() {
		// headbar 标题
		ctl.headbar.setTitle("我的");
		appCacheBitmap = new AppCacheBitmap(this);
		systemBar = $(R.id.driver_personalinfo_systembar);
		headbar = $(R.id.headbar);
		exit_sign_btn = (Button)$(R.id.exit_sign_btn);
		personal_data_rela = (RelativeLayout) $(R.id.personal_data_rela);
		change_password_rela= (RelativeLayout) $(R.id.change_password_rela);
		common_address_rela= (RelativeLayout) $(R.id.common_address_rela);
		common_problem_rela= (RelativeLayout) $(R.id.common_problem_rela);
		detection_update_rela= (RelativeLayout) $(R.id.detection_update_rela);
		clear_cache_rela = (RelativeLayout)$(R.id.clear_cache_rela);
		cache = (TextView) $(R.id.set_cache);
	    mycache = getCacheDir();  
		try {
			// This measures the external cache directory, not the getCacheDir directory kept in
			// mycache. The call is wrapped because getTotalCacheSize declares Exception.
			cache.setText(getTotalCacheSize(this));
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
	}
	private void initControl() {
		exit_sign_btn.setOnClickListener(this); 
		personal_data_rela.setOnClickListener(this);
		change_password_rela.setOnClickListener(this);
		common_address_rela.setOnClickListener(this);
		common_problem_rela.setOnClickListener(this);
		detection_update_rela.setOnClickListener(this);
		clear_cache_rela.setOnClickListener(this);
	}
	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		FullScreenControl.initFullScreenBar(getActivity(), systemBar, list,
				0);
	}
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_data_rela:
				go(InfoActivity.class);
				break;
			case R.id.change_password_rela:
				go(PasswordActivity.class);
				break;
			case R.id.detection_update_rela: 
				// The update row goes through VersionAssist rather than the checkVersion method
				// below.
				VersionAssist.checkVersionForUpgrade(MyActivity.this);
				break;
			case R.id.clear_cache_rela: 
				// The dialog is only an animation. Deletion runs right away on this thread, and
				// the label below is refreshed before the dialog closes.
				cleandialog();
				// getExternalCacheDir can return null, which deleteFile accepts and ignores.
				deleteFile(getActivity().getExternalCacheDir());
				try {
					cache.setText(getTotalCacheSize(getActivity()));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case R.id.exit_sign_btn: 
				Logout();
				break;
			default:
				break;
			}
	}
	@SuppressLint("NewApi")
	private void cleandialog(){
		View view=LayoutInflater.from(this).inflate(R.layout.inc_clean_dialog, null);
		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setContentView(view);
		materialDialog.show();
		
		progressbar=(ProgressBar) view.findViewById(R.id.progressBar);
		// Animates the bar from 0 to 110 over 1500 ms, speeding up toward the end. The dialog is
		// dismissed and the success tip shown only in onAnimationEnd.
		ValueAnimator animator=ValueAnimator.ofInt(0, 110);
		animator.setDuration(1500);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int progress=(Integer) animation.getAnimatedValue();
				progressbar.setProgress(progress);
			}
		});
		
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				materialDialog.dismiss();
				tips("清除成功！");
			}
		});
		animator.start();
	}
	/**
	 * 删除文件
	 * @param file
	 */
	public static void deleteFile(File file) {
		// external storage may be unavailable, or the listing may fail
		if (file == null) {
			return;
		}
		// A directory's children are removed depth first so each subdirectory is already empty
		// when its own delete runs, since File.delete does not remove non-empty directories. The
		// directory passed in is emptied but not itself deleted.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the path cannot be listed, so there is nothing to
			// delete.
			if (files == null) {
				return;
			}
			for (File file2 : files) {
				deleteFile(file2);
				file2.delete();
			}
		} else
			file.delete();
	}
	public static String getTotalCacheSize(Context context) throws Exception {  
        long cacheSize = getFolderSize(context.getExternalCacheDir());  
          
        return getFormatSize(cacheSize);  
    }	
	/**
	 * Sums file lengths recursively. Any exception, including the NullPointerException from a null
	 * file or a failed listing, is caught and the total reached so far is returned. A missing
	 * cache directory therefore reads as 0.
	 */
	public static long getFolderSize(File file) throws Exception {  
        long size = 0;  
        try {  
            File[] fileList = file.listFiles();  
            for (int i = 0; i < fileList.length; i++)  
            {   
                if (fileList[i].isDirectory())  
                {  
                    size = size + getFolderSize(fileList[i]);  
                    }   
                else  
                {  
                    size = size + fileList[i].length();  
                }  
            }  
       } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return size;  
    }  
	/**
	 * Divides by 1024 at each step and reports in the first unit whose value is below 1, rounding
	 * half up to two decimals. For example, 1536 bytes gives "1.50KB" and 3,145,728 bytes gives
	 * "3.00MB". Anything under 1024 bytes is reported as "0K".
	 */
	public static String getFormatSize(double size) {  
	    double kiloByte = size / 1024;  
	    if (kiloByte < 1) {  
	        return "0K";  
	    }  
 
	    double megaByte = kiloByte / 1024;  
	    if (megaByte < 1) {  
	        // Building the BigDecimal from Double.toString makes rounding work on the double's
	        // short printed decimal form rather than its exact binary expansion.
	        BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));  
	       return result1.setScale(2, BigDecimal.ROUND_HALF_UP)  
	                .toPlainString() + "KB";  
	    }  
 
	    double gigaByte = megaByte / 1024;  
	   if (gigaByte < 1) {  
	       BigDecimal result2  = new BigDecimal(Double.toString(megaByte));  
	        return result2.setScale(2, BigDecimal.ROUND_HALF_UP)  
	                .toPlainString() + "MB";  
	    }  
 
	    double teraBytes = gigaByte / 1024;  
	    if (teraBytes < 1) {  
	        BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));  
	       return result3.setScale(2, BigDecimal.ROUND_HALF_UP)  
	                .toPlainString() + "GB";  
	    }  
	  BigDecimal result4 = new BigDecimal(teraBytes);  
	    return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()  
	            + "TB";  
	}
	private void Logout(){
		// Success and failure both clear the stored credentials. Only success moves on to
		// LoginActivity; failure keeps this page open with a tip.
		AppRequest areq = requestAPI("account.logout");
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onError() {

			}

			@Override
			public void onSucceed(AppDataI dataObj) {
				ua.remove("sid");
				tips("退出成功");
				logout_ua();
				go(LoginActivity.class, true);
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				logout_ua();
				tips("退出失败");
			}
		});
	}
	/**
	 * Removes the sid, account and password keys from ua, dropping the locally kept login.
	 */
	private void logout_ua() {
		ua.remove("sid");
		ua.remove("account");
		ua.remove("password");
	}
	/**
	 * Requests "update" with action "android" and no progress display, then passes the returned
	 * version and url to AppUpdate.checkUpDate.
	 */
	public void checkVersion() {
		AppRequest areq = requestAPI("update");
		areq.progress_display = false;
		areq.pushVar("action", "android");
		areq.request(new AppResponse.Listeneri() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				dataObj.getString("version.min");
				String version_new = dataObj.getString("version");
				String url = dataObj.getString("url");
				AppUpdate.checkUpDate(MyActivity.this.getActivity(), version_new,
						url, true);
			}
		});
	}
}
