/*
 * Shows an update prompt and, on confirm, starts the download through UpgradeService. createDialog
 * builds and shows a dialog with the upgradedialog layout. The upgrade button calls gotoUpgrade,
 * which binds the service, and then closes the dialog. When the binding connects,
 * UpgradeServiceConnection casts the binder to UpgradeDAO and passes path to its gotoUpgrade.
 */
package fenlelin.app.page.version;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import fenlelin.app.R;

/**
 * 提示更新对话框
 *
 */
public class UpgradeDialog extends android.app.AlertDialog.Builder {
	private Context context;
	private String content;
	private AlertDialog dialog;
	private View view;
	private WindowManager manager;
	private String path;
	UpgradeDAO upgradeDao;
	
	public UpgradeDialog(Context context,String content,String path) {
		super(context);
		this.context = context;
		this.content = content;
		this.path=path;
	}

	/**
	 * 展示对话框
	 */
	@SuppressLint("InflateParams") public void createDialog() {
		
		manager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(
				R.layout.upgradedialog, null);
		dialog = new AlertDialog.Builder(context).create();
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Must come before show(), since window features can no longer be requested once the
		// dialog is shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();		
		// The window size is set after show(). The width is 75% of the display; for example, 1080
		// px gives 810.
		dialog.getWindow().setLayout((int)(manager.getDefaultDisplay().getWidth()*0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_upgrade = (Button) view.findViewById(R.id.btn_upgrade);

		// Null or blank content leaves the layout's own text in place; any other content is
		// rendered as HTML.
		if (content != null && !"".equals(content.trim())) {
			tv_content.setText(Html.fromHtml(content));
		}
		//取消按钮的监听器
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialg();
			}
		});
		//确定按钮的监听器
		btn_upgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoUpgrade();
				closeDialg();

			}
		});

	}
	/**
	 * 关闭对话框
	 */
	public void closeDialg() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * 与服务通信
	 */
	public void gotoUpgrade() {
		UpgradeServiceConnection conn=new UpgradeServiceConnection();
		Intent intent = new Intent(context,UpgradeService.class);
		//生成一个新的服务连接
		context.getApplicationContext().bindService(intent,conn, Service.BIND_AUTO_CREATE);
	}
	

	/**
	 * 自定义ServiceConnection类,实现通信
	 *
	 */
	class UpgradeServiceConnection implements ServiceConnection{
		//生成服务断开时的回调方法
		@Override
		public void onServiceDisconnected(ComponentName name) {
			upgradeDao=null;
		}
		//生成服务已经连接时的回调方法
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works because UpgradeService.onBind returns BUpdate, a local Binder that
			// implements UpgradeDAO.
			upgradeDao=(UpgradeDAO) service;
			upgradeDao.gotoUpgrade(path);
		}
	}

}
