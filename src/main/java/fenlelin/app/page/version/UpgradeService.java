/*
 * Bound service whose binder starts an APK download. gotoUpgrade posts a progress notification
 * with id 1 and hands it to APKDownLoadManager, which keeps updating that same notification.
 */
package fenlelin.app.page.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import fenlelin.app.R;

/**
 * app更新程序,进行通知
 * 
 * @see 下载进度
 * 
 */
public class UpgradeService extends Service {
	
	/**
	 * 通信
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new BUpdate, and so a new download manager when gotoUpgrade is called.
		return new BUpdate();
	}

	class BUpdate extends Binder implements UpgradeDAO{

		APKDownLoadManager downLoadManager;
		
		@Override
		public void gotoUpgrade(final String path) {
			// 得到系统级别的通知管理者
			NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// 得到一个通知
			Notification notification = new Notification(R.drawable.ic_launcher,
					"小蜜停车", System.currentTimeMillis());
			//无法删除
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
			// 初始化自动义布局
			RemoteViews remoteViews = new RemoteViews(getApplication()
					.getPackageName(), R.layout.upgradenotification);
			// 将通知栏布局设置为自定义
			notification.contentView = remoteViews;
			remoteViews.setTextViewText(R.id.tv_percent, "0%");
			// Starts the bar at 0 of 100; APKDownLoadManager replaces the maximum with the file
			// length once it is known.
			remoteViews.setProgressBar(R.id.pb_uploadProgress, 100, 0, false);
			// 点击删除
			Intent closenotificationIntent = new Intent(
					"com.ucar.closeNotification");

			PendingIntent closenotificationPendingIntent = PendingIntent.getBroadcast(
							getApplicationContext(), 0, closenotificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			// The delete button broadcasts com.ucar.closeNotification, the action
			// APKDownLoadManager registers for in order to stop the workers.
			remoteViews.setOnClickPendingIntent(R.id.ib_delete,
					closenotificationPendingIntent);
			nManager.notify(1, notification);
			downLoadManager = new APKDownLoadManager(getApplicationContext(), nManager, notification);
			downLoadManager.downLoad(path);
		}
		
	}
	
}
