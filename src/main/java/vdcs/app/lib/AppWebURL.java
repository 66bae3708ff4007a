/*
 * Parses an app link into a java.net.URL and exposes its parts, treating the host as the action
 * name. A malformed link leaves ourl null, and every getter then throws NullPointerException.
 */
package vdcs.app.lib;

import java.net.MalformedURLException;
import java.net.URL;

import vdcs.app.AppCommon;
import vdcs.util.utilTree;

public class AppWebURL {

	public String url = "";
	public String urlHttp = "";
	public URL ourl;
	
	public AppWebURL(String url){
	
		parser(url);
	}
	
	public AppWebURL(String url,boolean isdebug){
	
		parser(url,isdebug);
	}
	
	public void parser(String url){
		
		parser(url,false);
	}
	
	public void parser(String url,boolean isdebug){
		
		this.url = url;
		this.urlHttp = this.url;
		
		if(urlHttp.startsWith("apps://")){
			//http://apps@Actions.BusFootprint
			urlHttp = "http://apps@" + urlHttp.substring(7);
		}
		
		//setup URL
		try {
			AppCommon.logi("url.parser",urlHttp);
			ourl = new URL(urlHttp);
		} catch (MalformedURLException e) {
			AppCommon.logi("error",e.getMessage());
			ourl = null;
		}
		
		if(ourl != null && isdebug){
			debug(ourl);
		}
	}
	
	public void debug(URL oneUrl){
						
		AppCommon.logi("URL.getProtocol",oneUrl.getProtocol());
		AppCommon.logi("URL.getHost(action)",oneUrl.getHost());
		AppCommon.logi("URL.getPort",oneUrl.getPort());
		AppCommon.logi("URL.getFile",oneUrl.getFile());
		AppCommon.logi("URL.getQuery",oneUrl.getQuery());
		
	}

	public String getProtocol(){
		return ourl.getProtocol();
	}
	
	public int getPort(){
		int port = ourl.getPort();
		// URL.getPort gives -1 when the link names no port, which is reported as 80.
		return port < 0 ? 80 : port ;
	}
	public String getHost(){
		return ourl.getHost();
	}
	public String getFile(){
		return ourl.getFile();
	}
	public String getQuery(){
		return ourl.getQuery();
	}
	
	public String queryString(){
		return getQuery();
	}
	
	public utilTree queryTree(){
		
		utilTree reTree = new utilTree();
		reTree.setString(queryString(),"&","=");
		return reTree;
	}
	
	public String getAction(){
		
		//apps_action
		return getHost();
	}
}
