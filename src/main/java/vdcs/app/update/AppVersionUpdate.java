/*
 * Compares the installed app version with a given version string, offers an update, then downloads
 * and installs the new APK. checkUpdate or checkMin records the action and shows a notice dialog
 * when the given version is higher. showDownloadDialog opens a progress dialog and starts a worker
 * thread that streams the file from updateUrl to external storage. The thread posts progress and
 * completion to a Handler, which installs the file only if it carries this app's package name and
 * signatures.
 */
package vdcs.app.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import vdcs.app.R;
import vdcs.app.lib.AppAssist;
import vdcs.app.ui.UIAlertDialog;

public class AppVersionUpdate {
    /**
     * State codes passed to AppUpdateInterface.isDownUpdate.
     */
    public static final int Cancel = 0;
    public static final int Finish = 1;
    public static final int CancelMin = 2;
    boolean isNeedInterface = false;
    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;

    /* 下载保存路径 */
    private String mSavePath;

    /* 记录进度条数量 */
    private int progress;

    /* 是否取消更新 */
    private boolean cancelUpdate = false;

    private Context context;

    /* 更新进度条 */
    private ProgressBar mProgress;

    private Dialog mDownloadDialog;

    PackageInfo info;
    int versionCode;
    String versionName;
    String updateUrl;
    AppUpdateInterface appUpdateInterface;
    /**
     * Set to "checkUpdate" or "checkMin" by the checks; it picks the notice text and the code a
     * cancelled download reports.
     */
    String action;

    /**
     * When isNeedInterface is true, the context must implement AppUpdateInterface, or the cast
     * throws ClassCastException.
     */
    public AppVersionUpdate(Context context, boolean isNeedInterface) {
        this.isNeedInterface = isNeedInterface;
        this.context = context;
        try {
            info = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.getVersionName();
        this.getVersionCode();
        if (isNeedInterface) {
            appUpdateInterface = (AppUpdateInterface) context;
        }

    }

    public void setUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void checkUpdate(String version_now) {
        action = "checkUpdate";
        // Both versions go through AppAssist.versionNum and are compared as numbers. Only a
        // strictly higher given version shows the notice; an equal or lower one shows a toast and
        // reports Cancel.
        long n_now = AppAssist.versionNum(getVersionName());
        long n_new = AppAssist.versionNum(version_now);

        if (n_new > n_now) {
            showNoticeDialog();
        } else {
            Toast.makeText(context, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
            if (isNeedInterface) {
                appUpdateInterface.isDownUpdate(Cancel);
            }
        }
    }

    /**
     * Like checkUpdate, but silent when the installed version meets the minimum.
     */
    public void checkMin(String version_min) {
        action = "checkMin";
        long n_now = AppAssist.versionNum(getVersionName());
        long n_min = AppAssist.versionNum(version_min);

        if (n_min > n_now) {
            showNoticeDialog();
        } else if (isNeedInterface) {
            appUpdateInterface.isDownUpdate(Cancel);
        }
    }

    public int getVersionCode() {
        versionCode = info.versionCode;
        return versionCode;
    }

    public String getVersionName() {
        versionName = info.versionName;
        return versionName;
    }


    private void showNoticeDialog() {
        UIAlertDialog alertDialog;
        if (action != null && action.equals("checkMin")) {
            alertDialog = new UIAlertDialog(context, "版本过低，已无法正常使用\n请立即更新");
        } else {
            alertDialog = new UIAlertDialog(context, "检测到新版本，是否立即更新");
        }
        if (alertDialog != null) {
            alertDialog.setTouchOutside(false);
            alertDialog.isNeedInterface = true;
            alertDialog.setSureButtonText("立即更新");
            alertDialog.setCancelButtonText("暂不更新");
            alertDialog.showAlertDialog();
        }
    }

    public void showDownloadDialog() {
        // show() comes before setting the content view because showing an AlertDialog installs its
        // own content, which would replace a layout set earlier.
        mDownloadDialog = new AlertDialog.Builder(context).create();
        mDownloadDialog.show();
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.getWindow().setContentView(R.layout.ui_update_download);

        mDownloadDialog.getWindow().findViewById(R.id.ui_alertdialog_download_cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting cancelUpdate stops the worker. CancelMin is reported for a checkMin
                // action, Cancel only when no action was recorded, and nothing for checkUpdate.
                mDownloadDialog.dismiss();
                cancelUpdate = true;
                if (action != null && !action.equals("")) {
                    if (action.equals("checkMin") && isNeedInterface) {
                        appUpdateInterface.isDownUpdate(CancelMin);
                    }
                } else if (isNeedInterface) {
                    appUpdateInterface.isDownUpdate(Cancel);
                }
            }
        });

        mProgress = (ProgressBar) mDownloadDialog.findViewById(R.id.ui_alertdialog_download_progress);

        TextView uilable = (TextView) mDownloadDialog.getWindow().findViewById(R.id.ui_alertdialog_download_txt);
        uilable.setText("正在更新");

        downloadApk();
    }

    private void downloadApk() {
        // Cleared here so a cancel left over from an earlier download does not stop this one at
        // once.
        cancelUpdate = false;
        new downloadApkThread().start();
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Nothing is downloaded unless external storage is mounted; the file is saved as
                // download/<versionName> under its root.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download";
                    URL url = new URL(updateUrl);

                    conn = (HttpURLConnection) url.openConnection();
                    // Requesting no content encoding lets getContentLength report the size of the
                    // bytes actually read, which the progress percentage divides by.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    int length = conn.getContentLength();
                    is = conn.getInputStream();

                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, versionName);
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];

                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // Percentage of bytes read so far: 512 of 2048 gives 25.
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // The end-of-stream read is the only path to DOWNLOAD_FINISH, so a
                        // cancelled or failed download never reaches installApk.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
            // Reached alike after completion, a cancel or any I/O failure.
            mDownloadDialog.dismiss();
        }
    }

    /**
     * Created with the constructing thread's Looper, so AppVersionUpdate must be built on a thread
     * that has one, normally the UI thread where the progress bar lives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns silently if the file is missing or fails the signature check. Otherwise it hands a
     * file URI with the APK MIME type to the system viewer and reports Finish once that activity
     * starts, not once installation completes.
     */
    private void installApk() {
        File apkfile = new File(mSavePath, versionName);
        if (!apkfile.exists() || !hasOwnSignature(apkfile)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
        if (isNeedInterface) {
            appUpdateInterface.isDownUpdate(Finish);

        }
    }

    /**
     * True only when the archive's package name matches this app's and its signature array equals
     * the installed one element by element, in the same order. An unreadable archive or one
     * without signatures gives false.
     */
    private boolean hasOwnSignature(File apkfile) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            return own.packageName.equals(archive.packageName)
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Callback the host context implements to learn how the update flow ended.
     */
    public interface AppUpdateInterface {
        void isDownUpdate(int state);
    }
}
