/*
 * Sets up app-wide state at process start. It opens the "settings" and "ua" private preference
 * files and loads the AppCommon config tree. It then picks the server from the stored "server"
 * setting and installs the error handler when the app.error.report value is "on". The settings*
 * and ua* methods read and write string values in those files, reopening a file on demand if it is
 * null. Removal writes an empty string rather than deleting the key. setServer applies the server
 * in memory and saves it.
 */
package vdcs.app;

import android.app.Application;
import android.content.SharedPreferences;

import vdcs.app.lib.AppErrorHandler;

/**
 * APP: Application
 * 
 *
 */
public abstract class AppApplication extends Application {
	SharedPreferences sp;//首选项操作对象
	SharedPreferences spc;//系统配置首选项文件
	SharedPreferences spu;//用户数据首选项文件
	
	@Override
	public void onCreate() {
		super.onCreate();
		spc = getSharedPreferences("settings",MODE_PRIVATE);
		spu = getSharedPreferences("ua",MODE_PRIVATE);
		// init loads the config tree and clears the stored sid. serverInit and getValue both read
		// that tree, so they must come after it.
		AppCommon.init(this);
		// A server never saved reads as null here, so serverInit falls back to the server.default
		// config entry.
		AppCommon.serverInit(getServerSettings());
		// Only the exact string "on" enables the handler.
		if(AppCommon.getValue("error.report").equals("on")){
			AppErrorHandler errHandler = AppErrorHandler.getInstance();
			errHandler.init(getApplicationContext());
		}
	}

	/**
	 * 读取配置
	 * 
	 * @param _key	设置的key
	 */
	public String settingsGet(String _key){return settingsGet(_key,"");}

	/**
	 * 读取配置
	 * 
	 * @param _key	设置的key
	 * @param _v		默认值
	 */
	public String settingsGet(String _key,String _v){
		// Reopens the file if this is called while spc is still null.
		if(spc == null) spc = getSharedPreferences("settings",MODE_PRIVATE);
		return spc.getString(_key,_v);
	}
	
	/**
	 * 写配置
	 * 
	 * @param _key	设置的key
	 * @param _v		设置的值
	 */
	public void settingsSet(String _key,String _v){
		if(spc == null) spc = getSharedPreferences("settings",MODE_PRIVATE);
		SharedPreferences.Editor sped = spc.edit();
		sped.putString(_key,_v);
		// commit writes the value synchronously before returning.
		sped.commit();
		//-- log --
		AppCommon.logi("Application.settingsSet",_key+"="+_v);
	}

	/**
	 * 移除系统配置
	 * 
	 * @param _key
	 */
	public void settingsRemove(String _key){settingsSet(_key,"");}
	
	/**
	 * 读取服务器系统配置
	 * 
	 * @return
	 */
	public String getServerSettings(){return settingsGet("server", null);}
	
	/**
	 * 获取server
	 * 
	 * @return
	 */
	public String getServer(){return AppCommon.server;}
	
	/**
	 * 设置server
	 * 
	 * @param _v
	 */
	public void setServer(String _v){
		// Updates the in-memory server first, then saves it, so this session and the next launch
		// use the same server.
		AppCommon.serverInit(_v);
		settingsSet("server",_v);
	}
	
	/**
	 * 获取api真实服务器URL
	 * 
	 * @return
	 */
	public String getServerURL(){return getServerURL("");}
	
	/**
	 * 获取api服务器URL
	 * 
	 * @param _server_key
	 * @return
	 */
	public String getServerURL(String _server_key){
		// An empty key gives the current server's API base URL; any other key builds the base URL
		// for that named server.
		return _server_key.equals("")
				?AppCommon.apiURLReal()
				:AppCommon.apiURLBase(_server_key);
	}
	
	/**
	 * UA读数据
	 * 
	 * @param _key	键
	 */
	public String uaGet(String _key){
		if(spu == null) spu = getSharedPreferences("ua",MODE_PRIVATE);
		// Missing keys read as "", so a removed key and a never-set key look the same.
		return spu.getString(_key,"");
	}
	
	/**
	 * UA写数据
	 * 
	 * @param _key	键
	 * @param _value	值
	 */
	public void uaSet(String _key,String _value){
		if(spu == null) spu = getSharedPreferences("ua",MODE_PRIVATE);
		SharedPreferences.Editor sped = spu.edit();
		sped.putString(_key,_value);
		sped.commit();
		//-- log --
		AppCommon.logi("AppApplication.uaSet",_key);
	}

	/**
	 * UA移除数据
	 * 
	 * @param _key	键
	 */
	public void uaRemove(String _key){uaSet(_key,"");}
	
	/**
	 * The sid, uid and login.back accessors below are thin wrappers over uaGet and uaSet with
	 * fixed keys.
	 */
	public String getSID(){return uaGet("sid");}
	public void setSID(String _v){uaSet("sid",_v);}
	
	public String getUID(){return uaGet("uid");}
	public void setUID(String _v){uaSet("uid",_v);}
	
	public String getLoginBack(){return uaGet("login.back");}
	public void setLoginBack(String _v){ uaSet("login.back",_v);}
}
