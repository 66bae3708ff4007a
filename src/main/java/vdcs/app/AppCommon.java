package vdcs.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashMap;

import vdcs.app.lib.AppIO;
import vdcs.util.DCS;
import vdcs.util.VDCSClass;
import vdcs.util.VDCSLog;
import vdcs.util.VDCSXCML;
import vdcs.util.utilCommon;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

/**
 * 管理器
 * 
 * 
 *
 */
public class AppCommon { 
	/**
	 * Loaded once by init; every config getter reads it, so all of them throw if called before
	 * init.
	 */
	public static utilTree treeApp		= null;
	public static String server			= null;
	/**
	 * Cache of the app's R subclasses, filled on the first R call and kept for the life of the
	 * process.
	 */
	public static HashMap<String,Object> mapR = null;//R.java
	public static String libPakPath		= "/vdcs/app/config/";
	
    public static void init(AppApplication application){
    	// Util-layer file logging is switched off once per process, before any config is parsed; log lines go to the console.
    	if(!DCS.ISINIT){
			VDCSLog.ISLOG = false;
			VDCSLog.SYS_OUT = true;
			DCS.ISINIT = true;
		}
    	// Config loads only once, and on that first load the stored sid is cleared.
    	if(treeApp==null){
    		treeApp	= getAppTree(application);
    		application.setSID("");
    		AppCommon.logi("AppCommon","init");
		}
	}
    
    /**
     * 获取app配置信息
     * 
     * @param _key
     * @return
     */
	public static String getValue(String _key){return treeApp.getItem("app."+_key);}
	/**
	 * 当前应用的名称(app.name)
	 * 
	 * @return
	 */
	public static String appName(){return getValue("name");}
	/**
	 * 获取APP包名(app.package)
	 * 
	 * @return
	 */
	public static String appPackage(){return getValue("package");}
	/***
	 * 获取页面页名
	 * 
	 * @param _page--页面标识
	 * @return
	 */
	public static String getPage(String _page){return treeApp.getItem("page."+_page);}
	/**
	 * 是否页面标识
	 * 
	 * @param _page
	 * @return
	 */
	public static boolean isPage(String _page){return treeApp.isItem("page."+_page);}
	/***
	 * 获取页面页名Class
	 * 
	 * @param _page--页面标识/class名
	 * @return
	 */
	public static Class<?> getPageClass(String _page){
		// A configured page key maps to its class name, and any other string is taken as the class
		// name itself. For example, with package com.x and page.login=Login, this loads
		// com.x.page.Login.
		String target = isPage(_page) ? getPage(_page) : _page;
		logi("getPageClass",_page+"="+target);
		return getClass_Page(target);
	}
	/**
	 * 获取页面页名Class
	 * 
	 * @param _classname--class名
	 * @return
	 */
	public static Class<?> getClass_Page(String _classname){return getClass("page."+_classname);}
	
	/**
	 * 获取全局变量
	 * 
	 * @param _key 属性名
	 * @return
	 */
	public static String getVar(String _key){return treeApp.getItem("var."+_key);}
	
	/**
	 * 获取提示信息
	 * 
	 * @param _key
	 * @return
	 */
	public static String getTips(String _key){return treeApp.getItem("tips."+_key);}
	
	/**
	 * 获取UI配置信息
	 * 
	 * @param _key
	 * @return
	 */
	public static String getUI(String _key){return treeApp.getItem("ui."+_key);}
	
	/**
	 * 获取模板配置信息
	 * 
	 * @param _key
	 * @return
	 */
	public static String getTTP(String _key){return treeApp.getItem("ttp."+_key);}
	
	//-- <server> --
	
	/**
	 * 获取服务器配置信息
	 * 
	 * @param _key
	 * @return
	 */
	public static String getServer(String _key){return treeApp.getItem("server."+_key);}
	
	/**
	 * A null server means none was saved, so the config's default server is used.
	 */
	public static void serverInit(String _server){ server = (_server==null) ? serverDefault() : _server;}
	
	/**
	 * 获取默认的WEB服务器
	 * 
	 * @return
	 */
	public static String serverDefault(){return getServer("default");}

	public static String serverURI(String _res,String _server){
		// The key is res+"uri", with "-"+server appended unless the server name is empty; for
		// example, api on server s1 reads server.apiuri-s1.
		String key = _res+"uri";
		if(_server == null) _server = serverDefault();
		if(!_server.equals("")) key = key+"-"+_server;
		return getServer(key);
	}

	/**
	 *  获取WEBSERVER-url
	 * 
	 * @param _res	
	 * @param _node	
	 * @param _url	
	 * @return
	 */
	public static String serverURL(String _res,String _node,String _url){
		// A null or empty node falls back to the root entry.
		if(_node == null || _node.equals("")) _node = "root";
		String url_node = getServer("url."+_node);
	
		//-- 兼容非按资源处理路由配置 --
		int index = url_node.indexOf("@");
		// An entry of the form res@path overrides the resource; for example, "web@/a" sets _res to
		// web and the path to /a.
		if(index>-1){
			_res = url_node.substring(0,index);
			url_node = url_node.substring(index+1);
		}
		
		//--
		String re = DCS.url(url_node,serverURI(_res,server));
		if(_url!=null && !_url.equals(""))  re = DCS.url(_url,re);
		return re;
	}
	
	/**
	 * 获取API-url
	 * 
	 * @param _node	url所在的节点
	 * @param _url	url
	 * @return
	 */
	public static String url(String _node,String _url){return serverURL("api",_node,_url);}
	
	/**
	 * 获取API服务器基本URL（其中含路由信息）
	 * 
	 * 
	 * @param _server
	 * @return
	 */
	public static String apiURLBase(String _server){return DCS.url(getServer("api.route"),serverURI("api",_server));}
	/**
	 * 获取当前API服务器基本URL
	 * 
	 * @return
	 */
	public static String apiURLReal(){return apiURLBase(server);}
	
	/**
	 * 获取页面URL（服务器\APPS地址）
	 * 
	 * @param _node	url所在的节点
	 * @param _url	url
	 * @return
	 */
	public static String webURL(String _node,String _url){return serverURL("web",_node,_url);}
	
	/**
	 * 获取页面URL
	 * 
	 * @param _url
	 * @return
	 */
	public static String webApps(String _url){
		return webURL("apps",_url);
	}
	
	//-- </server> --
	
	/**
	 * 获取API-url
	 * 
	 * @param _node	url所在的节点
	 * @param _url	url
	 * @return
	 */
	@Deprecated
	public static String apiURL(String _node,String _url){return serverURL("api",_node,_url);}
	

	//-- class --
	
	/**
	 * 依据类名生成完整全路径
	 * 
	 * @param _classname
	 * @return
	 */
	public static String toClasspath(String _classname){return appPackage()+"."+_classname;}
	
	/**
	 * 根据设定的类名获取Class
	 * 
	 * @param _classname
	 * @return
	 */
	public static Class<?> getClass(String _classname){
		// Class names are relative to app.package; an unknown class is logged and returns null.
		String classpath = toClasspath(_classname);
		Class<?> objc = VDCSClass.toClass(classpath);
		if(objc==null) logi("getClass["+_classname+"]","no found!("+classpath+")");
		return objc;
	}

	/**
	 * 根据类和字段名获取R
	 * 
	 * @param _class_name
	 * @param _field
	 * @return
	 */
	public static int R(String _class_name,String _field){
		// Looks up resource ids by reflection on the app's R class and returns 0 when an argument,
		// class or field is missing.
		int re = 0;
		if(_class_name!=null && _field!=null){
			String classpath = toClasspath("R");
			if(mapR==null) mapR = VDCSClass.getSubclassStaticObject(classpath);
			// Nested classes are keyed by their binary name, for example com.x.R$layout.
			Object clazz = mapR.get(classpath+"$"+_class_name);
			Object value = null;
			if(clazz!=null) value = VDCSClass.toObjectProp(clazz,_field,false);
			if(value!=null){
				re = utilCommon.toInt(value.toString());
			}else{
				logi("R: "+_class_name+"."+_field+" no exist!");
			}
		}else{
			logi("R: "+_class_name+"."+_field+" is NULL!!!");
		}
		return re;
	}
	
	public static int Rlayout(String _field){return R("layout",_field);}
	public static int Rid(String _field){return R("id",_field);}
	public static int Rdrawable(String _field){return R("drawable",_field);}
	public static int Rcolor(String _field){return R("color",_field);}
	public static int Rsize(String _field){return R("dimen",_field);}
	public static int Rdimens(String _field){return Rsize(_field);}
	public static int Rstring(String _field){return R("string",_field);}
	public static int Rstyle(String _field){return R("style",_field);}
	//-- API --

	/**
	 * 请求API（AppPageActivity默认使用的请求实例）
	 * 
	 * @param _that
	 * @param _apiname
	 * @return
	 */
	public static AppRequest requestAPI(Activity _that,String _apiname){
		return AppRequest.newInstance(_that,_apiname);
	}

	/**
	 * 请求API异步任务
	 * 
	 * @param _that
	 * @param _apiname
	 * @return
	 */
	public static AppRequest requestAPIi(Activity _that,String _apiname){
		return AppRequest.newInstancei(_that,_apiname);
	}

	/**
	 * 请求API，有缓存处理
	 * 
	 * @param _that
	 * @param _apiname
	 * @return
	 */
	public static AppRequestCache requestAPICache(Activity _that,String _apiname){
		return requestAPICache(_that, _apiname, 1);
	}
	
	public static AppRequestCache requestAPICachei(Activity _that,String _apiname){
		return requestAPICache(_that, _apiname, 0);
	}

	public static AppRequestCache requestAPICache(Activity _that,String _apiname,int _isAsyncTask){
		AppRequestCache areq = new AppRequestCache(_that,_apiname);
		areq.newAPI(_apiname,_isAsyncTask);
		return areq;
	}

	// -- log --
	/**
	 * 以I等级输出log
	 * @param _msg
	 */
	public static void logi(String _msg){Log.i("[VDCS.app]", (_msg==null)?"NULL":_msg);}
	
	/**
	 * 以I等级输出log
	 * 
	 * @param _sort
	 * @param _msg
	 */
	public static void logi(String _sort,String _msg){Log.i("[VDCS.app]["+_sort+"]", (_msg==null)?"NULL":_msg);}
	
	/**
	 * String.valueOf turns null into "null", so the NULL substitution in logi(String) only happens
	 * for a null String argument.
	 */
	public static void logi(Object _msg){logi(String.valueOf(_msg));}
	public static void logi(String _sort,Object _msg){logi(_sort, String.valueOf(_msg));}

	// -- lib config --
	
	/**
	 * tree格式获取app下的自定义配置
	 * 
	 * @param _context
	 * @return
	 */
	public static utilTree getAppTree(Context _context){
		utilTree reTree = libConfigureTree("app");
		// Library defaults load first so the assets file can override them.
		reTree.doAppend(getAssetsTree(_context,"app")); //cover
		String package_name = _context.getApplicationContext().getPackageName();
		// var.package falls back to the runtime package name only when the config leaves it empty.
		if(reTree.getItem("var.package").equals("")) reTree.addItem("var.package", package_name);
		return reTree;
	}
	
	/**
	 * 获取Assets配置文件内容
	 * 
	 * @param _context
	 * @param _filename
	 * @return
	 */
	public static String getAssetsContent(Context _context,String _filename){return getAssetsContent(_context,_filename,false);}
	public static String getAssetsContent(Context _context,String _filename,boolean _isDefault){
		//获取本地配置文件信息-- /assets/_filename.xcml
		String content = AppIO.getContentAssets(_context,_filename+".xcml");
		// The library fallback applies only when _isDefault is set; the two-argument form returns
		// whatever the assets hold, which may be empty.
		if(_isDefault && content.length()<1){//若未设置本地配置文件，则加载默认配置文件
			content = libConfigureContent(_filename);
		}
		return content;
	}
	
	/**
	 * 获取Asset配置文件xcml转tree
	 * 
	 * @param _context
	 * @param _filename
	 * @return
	 */
	public static utilTree getAssetsTree(Context _context, String _filename){return getAssetsTree(_context,_filename,false);}
	/**
	 * With _isLib the tree starts from the library config before the assets are appended;
	 * otherwise only the assets file is parsed.
	 */
	public static utilTree getAssetsTree(Context _context,String _filename,boolean _isLib){
		String content = getAssetsContent(_context,_filename); 
		utilTree tree = (_isLib) ? libConfigureTree(_filename) : new utilTree();
		tree.doAppend(VDCSXCML.getXCML2Tree(content));
		return tree;
	}
	
	/**
	 * 取框架库配置文件内容
	 * 
	 * @param _filepath --路径+扩展名
	 * @return
	 */
	public static String libConfigureContent(String _filepath){
		// Paths starting with / are used as given; all others are looked up under libPakPath.
		String fullpath = _filepath.startsWith("/") ? _filepath : libPakPath+_filepath;
		return VDCSClass.getLibResourceContent(new AppCommon(),utilCommon.toExt(fullpath));
	}
	/**
	 * tree格式获取框架库默认配置文件内容
	 * 
	 * @param _filename
	 * @return
	 */
	public static utilTree libConfigureTree(String _filename){return VDCSXCML.getXCML2Tree(libConfigureContent(_filename));}

	/**
	 * table格式获取框架库默认配置文件内容
	 * 
	 * @param _filename
	 * @return
	 */
	public static utilTable libConfigureTable(String _filename){return VDCSXCML.getXCML2Table(libConfigureContent(_filename));}
	

	
	/**
	 * 网络
	 * 
	 * 
	 * @param _context
	 * @return
	 */
	public static boolean isNetworkConnected(Context _context){
		if(_context!=null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null context or no active network both give false.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if(mNetworkInfo!=null) return mNetworkInfo.isAvailable();
		}
		return false;
	}

}
