/*
 * Fetches URL content over HTTP. The request overloads append query arguments with DCS.urlLink and
 * send a GET when there is no post body, otherwise a POST, both through HttpURLConnection.
 * Responses are decoded with the charset named in the Content-Type header, falling back to
 * utilCommon.CHARSET_ENCODE. Failures are logged as warnings and an empty string is returned.
 * requestSocket instead writes a hand-built HTTP/1.1 request through utilSocket and returns
 * diagnostic text about the request, the connection and the reply.
 */
package vdcs.util;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import vdcs.util.code.utilString;
import vdcs.util.net.utilSocket;

public class VDCSHTTP {

	/**
	 * config
	 */
	public static int TIMEOUT = 10;
	
	/**
	 * request
	 */
	// get
	public static String request(String url){
		return requestGet(url);
	}
	// get
	public static String request(String url, utilTree argv){
		return requestGet(DCS.urlLink(url, argv));
	}
	// post
	public static String request(String url, utilTree argv, utilTree post){
		return request(url, argv, post, TIMEOUT);
	}
	// post
	public static String request(String url, utilTree argv, utilTree post, int timeout){
		// A null post tree sends a GET with only argv in the URL; the String overload below also
		// treats an empty body as GET.
		return (post==null)?requestGet(DCS.urlLink(url, argv), timeout):requestPost(DCS.urlLink(url, argv), post, timeout);
	}
	// post
	public static String request(String url, utilTree argv, String post){
		return request(url, argv, post, TIMEOUT);
	}
	// post
	public static String request(String url, utilTree argv, String post, int timeout){
		return (post==null || post.equals(""))?requestGet(DCS.urlLink(url, argv), timeout):requestPost(DCS.urlLink(url, argv), post, timeout);
	}
	
	/**
	 * URL [get]
	 */
	public static String requestGet(String url){
		return requestGet(url, TIMEOUT);
	}
	public static String requestGet(String url, int timeout){
		String re = "";
		HttpURLConnection httpURL = null;
		try {
			httpURL = (HttpURLConnection) new URL(url).openConnection();
			if(timeout>0){
				httpURL.setConnectTimeout(timeout*1000);
				httpURL.setReadTimeout(timeout*1000);
			}
			httpURL.connect();
            // 返回内容如: Content-Type:text/html; charset=UTF-8
			String tmpCharset = toContentCharset(httpURL.getContentType());
			if(tmpCharset==null) tmpCharset = utilCommon.CHARSET_ENCODE;
			// Reads the whole body; an error status makes getInputStream throw, which is logged,
			// and "" is returned.
			re = utilString.toStreamString(httpURL.getInputStream(), tmpCharset);
    	}catch (Exception e) {
			VDCSException.eWarning(e, "VDCSHTTP.requestGet: "+url);
		}finally{
			try{
				// Runs after failures too; if openConnection never succeeded, httpURL is null and
				// the exception from this call is only logged.
				httpURL.disconnect();
			}catch (Exception e) {
				VDCSException.eWarning(e, "VDCSHTTP.requestGet: "+url+" [disconnect]");
			}
		}
		return re;
	}

	/**
	 * URL [post]
	 */
	public static String requestPost(String url, utilTree post){
		return requestPost(url, post, TIMEOUT);
	}
	public static String requestPost(String url, utilTree post, int timeout){
		// The tree is encoded as a form body, and the mimetype and charset defaults below are
		// used.
		String postdata = utilCode.urlParams(post);
		return requestPost(url, postdata, null, null, timeout);
	}
	public static String requestPost(String url, String postdata){
		return requestPost(url, postdata, null, null, TIMEOUT);
	}
	public static String requestPost(String url, String postdata, int timeout){
		return requestPost(url, postdata, null, null, timeout);
	}
	public static String requestPost(String url, String postdata, String mimetype, String charset, int timeout){
		String re = "";
		HttpURLConnection httpURL = null;
		try {
			if(mimetype == null) mimetype = "application/x-www-form-urlencoded";
			if(charset == null) charset = utilCommon.CHARSET_ENCODE;
			
			httpURL = (HttpURLConnection) new URL(url).openConnection();
			if(timeout>0){
				httpURL.setConnectTimeout(timeout*1000);
				httpURL.setReadTimeout(timeout*1000);
			}
			httpURL.setRequestMethod("POST");
			httpURL.setDoOutput(true);
			httpURL.setDoInput(true);
			httpURL.setUseCaches(false);		
            
			httpURL.setRequestProperty("Cache-control", "no-cache");
			// With the defaults this reads "application/x-www-form-urlencoded; charset=" followed
			// by CHARSET_ENCODE.
			httpURL.setRequestProperty("Content-Type", mimetype+"; charset="+charset);
			httpURL.setRequestProperty("Connection", "Keep-Alive");
			httpURL.setRequestProperty("Accept", "*");
            httpURL.setRequestProperty("User-Agent", utilCommon.UA_AGENT);
            
            httpURL.connect();
            
            // req
            OutputStreamWriter out = new OutputStreamWriter(httpURL.getOutputStream(), charset);
            // The body is written in the charset announced in Content-Type, and the writer is
            // closed before the response is read.
            out.write(postdata);
            out.flush();
            out.close();
            // 返回内容如: Content-Type:text/html; charset=UTF-8
			String tmpCharset = toContentCharset(httpURL.getContentType());
			if(tmpCharset==null) tmpCharset = utilCommon.CHARSET_ENCODE;
			re = utilString.toStreamString(httpURL.getInputStream(), tmpCharset);
    	}catch (Exception e) {
    		// The log keeps the url and the posted body on separate lines.
    		VDCSException.eWarning(e, "VDCSHTTP.requestPost: "+url+utilCommon.LF+postdata);
		}finally{
			try{
				httpURL.disconnect();
			}catch (Exception e) {
				VDCSException.eWarning(e, "VDCSHTTP.requestPost: "+url+" [disconnect]");
			}
		}
		return re;
	}
	
	/**
	 * URL [socket]
	 */
	public static String requestSocket(String url, String postdata){
		String re = "";
		String tmpHost = "";
		int tmpPort = -2;
		String tmpPath = "";
		
		// url
		boolean isHttp = false;
		try{
			URL urls = new URL(url);
			String protocol = urls.getProtocol();
			// Only plain http is built; any other protocol leaves isHttp false and the result "".
			if(protocol.equals("http")){// https,ftp not support
				tmpHost = urls.getHost();
				tmpPort = urls.getPort();
				if(tmpPort==-1) tmpPort = 80;
				tmpPath = urls.getFile();
				tmpPath = url;
				isHttp = true;
			}
		}catch (Exception e) {
			VDCSException.eWarning(e, "VDCSHTTP.requestSocket: "+url+utilCommon.LF+postdata);
		}
		if(isHttp){
			String tmpMethod = "POST";
			// Only the literal body "[get]" selects GET; any other body, the empty one included,
			// sends POST, and the body is still appended after the blank line.
			if(postdata.equals("[get]")) tmpMethod = "GET";
			
			String tmpContent = "";
			tmpContent = tmpContent + tmpMethod+" "+tmpPath+" HTTP/1.1" + utilCommon.NEWLINE;// POST, GET are the same
			tmpContent = tmpContent + "HOST: "+tmpHost + utilCommon.NEWLINE;
			tmpContent = tmpMethod.equals("GET")?tmpContent + "ACCEPT: */*" + utilCommon.NEWLINE:tmpContent;
			tmpContent = tmpMethod.equals("GET")?tmpContent + "User-Agent: " + utilCommon.UA_AGENT + utilCommon.NEWLINE:tmpContent;
			// Content-length is postdata.length(), a count of chars.
			tmpContent = tmpMethod.equals("POST")||tmpMethod.equals("PUT")?tmpContent + "Content-length: "+postdata.length() + utilCommon.NEWLINE:tmpContent;
			tmpContent = tmpContent + "Connection: close" + utilCommon.NEWLINE;
			tmpContent = tmpContent + utilCommon.NEWLINE;
			tmpContent = tmpContent + postdata;
			tmpContent = tmpContent + utilCommon.NEWLINE;
			
			utilSocket socketPost = new utilSocket();
			socketPost.setHost(tmpHost);
			socketPost.setPort(tmpPort);
			// Connect, then send and receive setup, run in this order before isConnectSend is
			// checked.
			socketPost.doConnect();
			socketPost.doConnectSend();
			socketPost.doConnectReceive();
			
			// Result is "load: " when sending was not possible, otherwise the request text plus "
			// send=yes;" or " send=no;"; then ip, host and port follow, and what getReceive
			// returned comes on the next line.
			re = "load: ";
			if(socketPost.isConnectSend()){
				re = tmpContent;
				socketPost.doSendBuffer(tmpContent);
				boolean issend = socketPost.isSend();
				if(issend) re = re + " send=yes;";
				else re = re + " send=no;";
			}
			re = re + "ip="+socketPost.getAddress().getHostAddress()+";host="+tmpHost+";port="+tmpPort;
			re = re + utilCommon.NEWLINE + socketPost.getReceive();
			socketPost.doDestroy();
		}
		return re;
	}
	
	/**
	 * utils
	 */
	// charset from Content-Type
	public static String toContentCharset(String strer){
		String re = null;
		// indexOf > 0 needs text before "charset=", and all that follows is taken, e.g.
		// "text/html; charset=UTF-8" gives "UTF-8"; without a charset the result is null.
		if(strer != null && strer.indexOf("charset=")>0) re = strer.substring(strer.indexOf("charset=")+8);
		return re;
	}
	
}
