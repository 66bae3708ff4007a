/*
 * Asks the server's "update" endpoint for the latest Android release and offers an upgrade when it
 * is newer than the locally configured version. checkVersionForUpgrade sends the request, and its
 * callback reads the server's version, summary and download url. Both version strings go through
 * AppAssist.versionNum and are compared as numbers. Network errors and server failures are
 * reported as short toasts on the calling Activity.
 */
package fenlelin.app.version;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import fenlelin.app.page.version.UpgradeDialog;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssist;

public class VersionAssist {

	/** 获取当前代码中的版本号 **/
	public static String getLocaVersionName(){
		return AppCommon.getValue("version");
	}

	/**
	 * 检查服务器版本，有新版本时弹出升级对话框
	 * 
	 * @param context
	 */
	public static void checkVersionForUpgrade(final Activity context){
		AppRequest arqe = AppRequest.newInstance(context, "update");
		arqe.pushVar("action","android");
		arqe.request(new AppResponse.ListenerJ(){
			@Override
			public void onError(){
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSucceed(AppDataI dataObj){
				String serverVesion = dataObj.getString("version");
				String desc = dataObj.getString("summary");
				String apkPath = dataObj.getString("url");
				Log.e("localversion------",""+AppAssist.versionNum(VersionAssist.getLocaVersionName()));
				Log.e("serverversion------",""+AppAssist.versionNum(serverVesion));
				// Strictly less-than, so an equal server version falls through to the "already
				// latest" toast.
				if(AppAssist.versionNum(VersionAssist.getLocaVersionName()) < AppAssist.versionNum(serverVesion)){
					UpgradeDialog dialog = new UpgradeDialog(context,desc,apkPath);
					dialog.createDialog();
				}else{
					Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailed(AppDataI dataObj){
				// The failure text is taken from the response head's "message" field rather than
				// from the body.
				Toast.makeText(context, dataObj.getHead("message"), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}
