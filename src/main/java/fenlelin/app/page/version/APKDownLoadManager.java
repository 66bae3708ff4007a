/*
 * Downloads an APK in four parallel byte ranges, shows progress in a notification, then opens the
 * package installer. downLoad starts LengthThread, which fetches the total size and posts it to
 * handler; handler splits the length and starts one MyDownLoadThread per range. Each worker writes
 * its slice into the shared file at its own offset and posts chunk sizes back to handler, which
 * batches them into notification updates. Workers set their slot in bfinishs and call checkFinish,
 * and the installer opens once every slot is set. A broadcast from the notification's delete
 * button sets stop, which makes the workers quit.
 */
package fenlelin.app.page.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import fenlelin.app.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKDownLoadManager {
	// 文件的总长度
	private int length;
	Context context;
	Notification notification;
	NotificationManager nManager;
	/**
	 * One finished flag per worker, indexed like threads. It is sized from the static THREADNUM,
	 * which is already set when instance fields are initialised.
	 */
	boolean[] bfinishs = new boolean[THREADNUM];
	public static int THREADNUM = 4;// 线程个数
	int currentLenght = 0;// 当前下载文件长度
	int tempLength = 0;// 临时记录每次增加的文件的长度

	private final static int MSG_LENGTH = 21;
	private final static int MSG_CHANGELENGTH = 22;
	private final static int MSG_TEMPLENGTH = 23;
	private final static int MSG_FINISH = 24;
	private final static int MSG_FAIL = 25;
	// 线程数组
	Thread[] threads = new Thread[THREADNUM];

	/**
	 * 取消进度更新线程
	 */
	volatile boolean stop = false;

	public APKDownLoadManager(Context context, NotificationManager nManager,
			Notification notification) {
		super();
		this.context = context;
		this.notification = notification;
		this.nManager = nManager;
		
		IntentFilter filter = new IntentFilter("com.ucar.closeNotification");
		// Listens for the broadcast that UpgradeService attaches to the notification's delete
		// button.
		context.registerReceiver(receiver, filter);
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ucar.closeNotification".equals(action)) {
				closeNotification();
			}
		}
	};

	/**
	 * 下载入口
	 * 
	 * @param path
	 *            下载路径
	 */
	public void downLoad(final String path) {
		// A malformed path only prints the stack trace and leaves url null, so no thread starts
		// and the notification is not updated.
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		if(url!=null){
			LengthThread lengthT = new LengthThread(url);
			lengthT.start();
		}
	}
	
	/**
	 * 检查文件大小
	 * 
	 * @param url
	 */
	public int getContentLength(URL url) {
		// 打开连接URL
		int length = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置连接主机超时的时间
			conn.setConnectTimeout(10000);
			// 设置以GET方式下载
			conn.setRequestMethod("GET");
			// Any status other than 200, or an exception, leaves length at 0, which the MSG_LENGTH
			// branch treats as a failed download.
			if (conn.getResponseCode() == 200) {
				// 如果请求服务器成功，获取服务器返回的数据的长度
				length = conn.getContentLength();
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();

		}
		return length;
	}
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds the manager. The progress counters are only touched here.
	 */
	Handler handler = new Handler() {
		RemoteViews remoteViews;

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LENGTH:
				// 当前下载文件的总长度
				length = msg.arg1;
				URL url = (URL) msg.obj;
				
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, "0%");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						0, false);
				nManager.notify(1, notification);
				
				if (length == 0) {
					remoteViews = notification.contentView;
					remoteViews.setTextViewText(R.id.tv_percent, "下载失败");
					remoteViews.setProgressBar(R.id.pb_uploadProgress, length,20000, false);
					nManager.notify(1, notification);
					return;
				}
				// part表示每个线程下载的长度
				int part[] = new int[THREADNUM];
				// Worked split for length 10: the parts are 2, 2, 2 and 2 + 10 % 4 = 4, so the
				// last worker also takes the remainder.
				part[0] = part[1] = part[2] = length / THREADNUM;
				part[3] = length / THREADNUM + length % THREADNUM;
				// 开启线程下载apk
				File externalStorageDirectory = Environment
						.getExternalStorageDirectory();

				File file = new File(externalStorageDirectory, "91ucar.apk");
				// 删掉上次下载留下的文件，免得旧包多出的尾部留在新包后面
				file.delete();
				for (int i = 0; i < part.length; i++) {
					if (i != part.length - 1)// 如果不是最后一个线程
						threads[i] = new MyDownLoadThread(i, i * part[i],
								(i + 1) * part[i] - 1, url, file);
					else {
						// The last start uses the previous part size because its own part holds
						// the remainder. For length 10 the ranges become 0-1, 2-3, 4-5 and 6-10.
						threads[i] = new MyDownLoadThread(i, i * part[i - 1],
								i * part[i - 1] + part[i], url, file);
					}
					threads[i].start();
				}
				break;
			case MSG_CHANGELENGTH:
				currentLenght += msg.arg1;
				// Float division keeps the fraction; for example, 204800 of 1024000 bytes gives
				// 20%.
				int percent = (int) ((float) currentLenght / length * 100);
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, percent + "%");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						currentLenght, false);
				nManager.notify(1, notification);
				break;
			case MSG_TEMPLENGTH:
				tempLength += msg.arg1;
				// Batches chunk sizes so the notification is redrawn about every 100 KB instead of
				// after each read of at most 2 KB.
				if (tempLength >= 100 * 1024) {

					Message message = Message.obtain();
					message.what = MSG_CHANGELENGTH;
					message.arg1 = tempLength;
					handler.sendMessage(message);

					tempLength = 0;
				}
				break;
			case MSG_FINISH:
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, "下载完成");
				remoteViews.setProgressBar(R.id.pb_uploadProgress, length,
						currentLenght, false);
				nManager.notify(1, notification);
				nManager.cancel(1);
				break;
			case MSG_FAIL:
				remoteViews = notification.contentView;
				remoteViews.setTextViewText(R.id.tv_percent, "下载失败");
				nManager.notify(1, notification);
				break;
			}
		};
	};
	/**
	 * 检查是否全部线程下载完成
	 */
	public synchronized void checkFinish() {
		// Returns while any worker is still running. The method is synchronized, so only one
		// worker at a time scans the flags.
		for (int i = 0; i < bfinishs.length; i++) {
			if (!bfinishs[i]) {
				return;
			}
		}
		// 启动安装应用程序
		gotoSetUp();
		Message msg = Message.obtain();
		msg.what = MSG_FINISH;
		handler.sendMessage(msg);
	}
	/**
	 * 自动安装
	 */
	public void gotoSetUp() {
		// Opens the file the workers wrote with the package installer MIME type.
		// FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent
				.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "91ucar.apk")),
						"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * 获取文件大小
	 *
	 */
	class LengthThread extends Thread {

		URL url;

		public LengthThread(URL url) {
			this.url = url;
		}

		@Override
		public void run() {
			int length = getContentLength(url);

			Message msg = Message.obtain();
			msg.what = MSG_LENGTH;
			msg.arg1 = length;
			msg.obj = url;
			handler.sendMessage(msg);
		}

	}
	/**
	 * 关闭通知栏，停止下载任务
	 */
	public void closeNotification() {
		// Workers check stop after each write and return without setting their flag, so
		// checkFinish never reaches the installer after a cancel.
		stop = true;
		nManager.cancel(1);
	}
	/**
	 * 每个线程下载任务
	 *
	 */
	class MyDownLoadThread extends Thread {

		private RandomAccessFile rfile;
		// 开始下载点
		int startPos;
		// 结束下载点
		int endPos;
		URL url;
		File file;

		int index;
		int tempLength;
		Message msg ;
		private InputStream in;

		public MyDownLoadThread(int index, int startPos, int endPos, URL url,
				File file) {
			this.startPos = startPos;
			this.endPos = endPos;
			this.url = url;
			this.file = file;
			this.index = index;
		}

		@Override
		public void run() {
			try {
				// 初始化数据流
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				// 设置以GET方式下载
				conn.setRequestMethod("GET");
				// Asks only for this worker's slice. A server that ignores Range answers 200, and
				// the worker then reports MSG_FAIL.
				conn.setRequestProperty("Range", "bytes=" + startPos + "-"
						+ endPos);
				if (conn.getResponseCode() == 206) {
					//只是一部分数据，用raf写入到文件中的特定位置
					// 请求部分数据成功后返回206
					in = conn.getInputStream();
					byte[] bytes = new byte[1024 * 2];
					int len;
					// Each worker opens its own handle on the shared file and seeks to startPos,
					// so slices land at their offsets in whatever order they finish; rwd writes
					// content synchronously.
					rfile = new RandomAccessFile(file, "rwd");
					rfile.seek(startPos);
					while ((len = in.read(bytes)) != -1) {
						rfile.write(bytes, 0, len);
						if (stop) {
							return;
						} else {
							msg = Message.obtain();
							msg.what = MSG_TEMPLENGTH;
							msg.arg1 = len;
							handler.sendMessage(msg);
						}
					}
					bfinishs[index] = true;
					checkFinish();
				} else {
					// 服务器没有按分段(206)应答：这一段下载不了
					handler.sendEmptyMessage(MSG_FAIL);
				}
			} catch (IOException e) {
				
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_FAIL);
			}finally{
				// Closes both streams on every exit path, including the early return after stop.
				if (in != null) {
					try {
						in.close();
						in = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (rfile != null) {
					try {
						rfile.close();
						rfile = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
