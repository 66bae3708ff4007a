/*
 * Static front for AppVersionUpdate that keeps one shared instance along with its version name and
 * code. Every check and version query builds a fresh instance through versionUpdate, replacing the
 * previous one, then sets the URL and runs the check on it. downloadUpdate acts on whichever
 * instance was built last.
 */
package vdcs.app.update;

import android.content.Context;

public class AppUpdate {
	static AppVersionUpdate appVersionUpdate;
	static String versionName;
	static long versionCode;


	public static void versionUpdate(Context context){
		versionUpdate(context, false);
	}
	public static void versionUpdate(Context context , boolean isNeedInterface){

		appVersionUpdate = new AppVersionUpdate(context , isNeedInterface);
		versionName = appVersionUpdate.getVersionName();
		versionCode = appVersionUpdate.getVersionCode();
	}

	public static void checkUpDate(Context context , String version_now , String updateUrl){
		checkUpDate( context ,  version_now ,  updateUrl, false);
	}
	public static void checkUpDate(Context context , String version_now , String updateUrl , boolean isNeedInterface){
		versionUpdate(context , isNeedInterface);
		setUrl(updateUrl);
		appVersionUpdate.checkUpdate(version_now);
	}
	
	public static void checkMinVersion(Context context , String version_min , String updateUrl){
		checkMinVersion( context ,  version_min ,  updateUrl, false);
	}
	public static void checkMinVersion(Context context  , String version_min , String updateUrl , boolean isNeedInterface){
		versionUpdate(context , isNeedInterface);
		setUrl(updateUrl);
		appVersionUpdate.checkMin(version_min);
	}
	
	/**
	 * Needs appVersionUpdate to exist, so call it only after versionUpdate or a check has run.
	 */
	public static void setUrl(String updateUrl){
		appVersionUpdate.setUrl(updateUrl);
	}

	/**
	 * Does nothing until some call has built an instance.
	 */
	public static void downloadUpdate(){
		if(appVersionUpdate != null){
			appVersionUpdate.showDownloadDialog();
		}
	}

	/**
	 * Creates a new instance without the callback interface just to read the name.
	 */
	public static String getVersionName(Context context){
		versionUpdate(context);
		return versionName;
	}

	public static long getVersionCode(Context context){
		versionUpdate(context);
		return versionCode;
	}
}
