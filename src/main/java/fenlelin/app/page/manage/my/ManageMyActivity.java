/*
 * Shows the manager's settings page: links to the profile and password screens, a version check,
 * and the size of the image loader's cache directory with a button to empty it. initData sums the
 * cache directory recursively and shows the total in megabytes. The clear action deletes the
 * directory's contents at once, then plays a 1.5 second progress animation whose end resets the
 * shown size to 0.00Mb. The clear action also reads that label text to decide whether anything is
 * left to clear.
 */
package fenlelin.app.page.manage.my;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.page.driver.my.InfoActivity;
import fenlelin.app.page.driver.my.MyActivity;
import fenlelin.app.page.driver.my.PasswordActivity;
import fenlelin.app.style.MainColorSettings;
import fenlelin.app.version.VersionAssist;
import fenlelin.app.widget.textview.MaterialDialog;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import vdcs.app.AppActivityi;
import vdcs.app.ui.UISystemBar;

public class ManageMyActivity extends AppActivityi implements View.OnClickListener {
	/**
	 * Shared by every getFileSize call to hold the stream while a file's byte count is read.
	 */
	private static FileInputStream fis;
	View systemBar;
	TextView adminstrators_set_cache;
	RelativeLayout data_rela, change_password_rela, detection_update_rela,
			clear_cache_rela;
	ProgressBar progressbar;

	View headbar;

	@Override
	public int getLayoutID() {
		return R.layout.manage_my;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		if (UISystemBar.setSystemBarTransparent(getActivity()))
			setSystemBarBg(findViewById(R.id.administrators_my_systembar));

		setMainStyle();

	}

	private void initView() {
		ctl.headbar.setTitle("管理员信息");
		data_rela = (RelativeLayout) $(R.id.administrators_data_rela);
		change_password_rela = (RelativeLayout) $(R.id.administrators_change_password_rela);
		detection_update_rela = (RelativeLayout) $(R.id.administrators_detection_update_rela);
		clear_cache_rela = (RelativeLayout) $(R.id.administrators_clear_cache_rela);
		data_rela.setOnClickListener(this);
		change_password_rela.setOnClickListener(this);
		detection_update_rela.setOnClickListener(this);
		clear_cache_rela.setOnClickListener(this);
		adminstrators_set_cache = (TextView) $(R.id.adminstrators_set_cache);
	}

	/**
	 * Sizes are summed in bytes, divided twice by 1024 and formatted with two decimals, so
	 * 3,145,728 bytes becomes "3.00Mb". Any exception during the walk leaves the label as it was.
	 */
	public void initData() {
		File file = StorageUtils.getCacheDirectory(getApplicationContext());
		try {
			float filesize = (float) getFileSizes(file) / 1024 / 1024;
			DecimalFormat df1 = new DecimalFormat("0.00");
			String s = df1.format(filesize);
			// 设置缓存的大小
			adminstrators_set_cache.setText(s + "Mb");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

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

	public ArrayList<View> setChangeColorViewList() {
		systemBar = $(R.id.administrators_my_systembar);
		headbar = $(R.id.headbar);

		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		return list;
	}

	/**
	 * 获取文件夹大小（递归统计子目录）
	 */
	private static long getFileSizes(File f) throws Exception {
		// Recurses into subdirectories and adds the size of each regular file; listFiles returns
		// null for a path that is not a readable directory, and the resulting exception is caught
		// in initData.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 取得文件大小，文件不存在时创建空文件
	 */
	private static long getFileSize(File f) throws Exception {
		// The size is taken from available() on a freshly opened stream; a missing file is created
		// empty, logged, and counted as zero.
		long size = 0;
		if (f.exists()) {
			fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			f.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}
 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.administrators_data_rela:
			go(InfoActivity.class);
			break;
		case R.id.administrators_change_password_rela:
			go(PasswordActivity.class);
			break;
		case R.id.administrators_detection_update_rela:
			VersionAssist.checkVersionForUpgrade(this);// 传入当前的上下文activity
			break;
		case R.id.administrators_clear_cache_rela:
			// 清理缓存的文件
			if (adminstrators_set_cache.getText().toString()
					.equals("0.00Mb")) {
				tips("缓存已经清理过了，不需要再次清理");
				break;
			}
			// Files are deleted before the dialog opens; the dialog only animates progress and
			// does not wait for the deletion.
			MyActivity.deleteFile(StorageUtils.getCacheDirectory(getApplicationContext()));
			cleandialog();

			break;
	 
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void cleandialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.inc_clean_dialog,
				null);
	 
		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setContentView(view);
		materialDialog.show();
		
		progressbar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Moves the progress bar from 0 to 110 over 1500 ms on an accelerating curve. Only when it
		// ends is the dialog closed, the label reset and the success tip shown.
		ValueAnimator animator = ValueAnimator.ofInt(0, 110);
 
		animator.setDuration(1500);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int intValue = (Integer) animation.getAnimatedValue();
				progressbar.setProgress(intValue);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				materialDialog.dismiss();
				adminstrators_set_cache.setText("0.00Mb");
				tips("清除成功！");
			}
		});
 
	 
		animator.start();
	}

}
