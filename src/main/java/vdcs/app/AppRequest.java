/*
 * Builds and sends Volley GET or POST calls to the app's API and hands parsed JSON replies to a
 * listener. Query values sit in treeParam, where flag decides whether a sid is sent and which one.
 * Form fields sit in paramPost, and its presence alone switches a call to POST. Typical use is
 * newInstance or newInstancei, then pushVar or pushPost, then request (parses with AppDataJSON) or
 * requestn (parses with AppDataJSON_Node). Each call shows a progress dialog until a reply or
 * error arrives. A failed reply flagged by isSid ends the session and restarts at the relogin
 * page.
 */
package vdcs.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import vdcs.app.AppResponse.Listener;
import vdcs.app.AppResponse.Listeneri;
import vdcs.app.AppResponse_Context.ListenerJ;
import vdcs.app.lib.AppAssistUI;
import vdcs.app.lib.AppDataJSON;
import vdcs.app.lib.AppDataJSON_Node;
import vdcs.app.lib.AppRequestQueue;
import vdcs.app.lib.AppRequestString;
import vdcs.app.ui.UIProgress;
import vdcs.util.DCS;
import vdcs.util.utilTree;

public class AppRequest {
	
	/**
	 * Null until the first pushPost. A non-null map is what makes request and requestn send POST
	 * instead of GET.
	 */
	protected Map<String, String> paramPost;
	
	protected String url = null;
	protected String apiname = "status";
	protected String serve_type = "json";
	/**
	 * 0 drops the sid parameter, 1 adds the session sid, and 8 and 9 add fixed values; see
	 * setFlag.
	 */
	protected int flag = 0;
	protected utilTree treeParam = new utilTree(true);
	
	protected Activity oactivity;
	protected RequestQueue rQueue;
	
	protected String results = null;
	public UIProgress oProgress = null;
	public boolean progress_display = true;
	
	/**
	 * Points to this instance, for use inside the anonymous Volley listeners.
	 */
	protected AppRequest that;
	
	public AppRequest(Activity activity){
    	oactivity = activity;
    	// One queue shared through AppRequestQueue, obtained with the application context.
    	rQueue = AppRequestQueue.getInstance(activity.getApplicationContext());
    	that = this;
    }
	
	public Activity getActivity(){
    	return(oactivity);
    }
	
	public Context getContext(){
		return(oactivity);
	}
	
	public AppApplication Application(){
    	return (AppApplication)oactivity.getApplication();
    }
	
	public String getSID(){
        // When error.cache is on and the sid is null or empty, the stored ua preferences are
        // reported first. The sid returned is still whatever the application holds, which may be
        // empty.
        if(AppCommon.getValue("error.cache").equals("on") && (Application().getSID() == null ||  Application().getSID().equals("")) ){
            getSharedPreferencesError();
        }

		return(Application().getSID());
	}


    /**
     * 读取ua中的所有缓存数据并上报
     */
    public void getSharedPreferencesError(){

        String PreferencesData = "";

        SharedPreferences sp = Application().getSharedPreferences("ua", Context.MODE_PRIVATE);
        AppRequest_Context areq = AppRequest_Context.newInstancei(getActivity(), "crash");
        // Each entry adds a line of the form key= k  and  value= v. sp.getAll() is read again for
        // every key.
        for( String key : sp.getAll().keySet() ){
            PreferencesData += "key= " + key + "  and  " + "value= " + sp.getAll().get(key) + "\n";
        }

        // Sent to the crash API through AppRequest_Context.newInstancei. Every listener callback
        // is empty, so the outcome is ignored.
        areq.pushPost("filename" , "getSharedPreferencesError");
        areq.pushPost("errors" , PreferencesData);

        areq.request(new ListenerJ() {
            @Override
            public void onSucceed(AppDataI dataObj) {

            }

            @Override
            public void onFailed(AppDataI dataObj) {

            }

            @Override
            public void onError() {

            }
        });
    }
	
	//-------------------------------hiden the progress or display
	public void progressDisplay(boolean bool){
		// Set to false before sending to suppress both showing and hiding of the dialog.
		progress_display = bool;
	}
	
	public void progressInit(){
		// Created lazily on first use, then reused for every later show and hide.
		if(oProgress==null) oProgress = new UIProgress(oactivity);
	}
	
	public void progressShow(){
		if(progress_display){
			progressInit();
			oProgress.showDialog();
		}
	}
	
	public void progressHide(){
		if(progress_display){
			progressInit();
			oProgress.closeDialog();
		}
	}
	
	/**
	 * Only makes sure the dialog exists; it neither shows nor closes it.
	 */
	public void progressDestory(){
		if(progress_display){
			progressInit();
		}
	}
	
	//-------------------------------new api
	public static AppRequest newInstance(Activity activity, String apiname){
		// Flag 1 adds the session sid. newInstancei uses flag 0 for guest calls without one.
		return(newInstance(activity, apiname, 1));
	}
	
	public static AppRequest newInstancei(Activity activity, String apiname){
		return(newInstance(activity, apiname, 0));
	}
	
	public static AppRequest newInstance(Activity activity, String apiname, int flag){
		AppRequest areq = new AppRequest(activity);
		areq.newAPI(apiname, flag);
		return(areq);
	}
	
	//-------------------------------init api
	
	public void newAPI(String apiname){
		newAPI(apiname, 1);
	}
	
	public void newAPI(String apiname, int flag){
		// A fresh treeParam drops query values from any earlier API on this object. paramPost is
		// kept, so POST fields pushed before still go out.
		treeParam = new utilTree(true);
		setAPI(apiname);
		setFlag(flag);
	}
	
	public void setAPI(String value){
		apiname = value;
	}
	
	public void serveType(String value){
		serve_type = value;
	}
	
	//-------------------------------filter api / for guest
	public void guest(){
		setFlag(0);
	}
	
	public void setFlag(int flag){
		this.flag = flag;
		// Any flag other than 1, 8 or 9 removes sid, just like 0. Flag 1 calls getSID, which may
		// trigger the preferences report.
		switch(flag){
		case 0:
			removeVar("sid");
			break;
		case 1:
			pushVar("sid", getSID());
			break;
		case 8:
			pushVar("sid", "88888888");
			break;
		case 9:
			pushVar("sid", "99999999");
			break;
		default:
			removeVar("sid");
		}
	}
	
	//-------------------------------build the url
	public String buildURL(String baseurl, String serveType){
		// Null arguments fall back to AppCommon.apiURLReal() and serve_type. The URL is built when
		// the call is sent, so values pushed with pushVar up to that point are included.
		if(baseurl==null) baseurl = AppCommon.apiURLReal();		
		String s = serveType;
		if(s==null) s = serve_type;		
		return( DCS.urlLink(DCS.rv(DCS.rv(baseurl+"{api}.{serve}","api",DCS.r(apiname,".","/") ),"serve",s) , treeParam) );
	}
	
	//-------------------------------push / remove param
	public void pushVar(String key, Object value){
		treeParam.add(key, value);
	}
	
	public void removeVar(String key){
		treeParam.remove(key);
	}
	
	
	//-------------------------------POST add var
    public void pushPost(String key, Object value) {
        if(paramPost == null){
        	paramPost = new HashMap<String, String>();	
        }
        // Values are stored through String.valueOf, so null becomes the text null. A repeated key
        // replaces the earlier value.
        paramPost.put(key, String.valueOf(value));
    }
    
    public void removePost(String key) {
    	if (paramPost != null) paramPost.remove(key);
    }
    
	
	//--------------------------------------------------------------ITERFACE * api
	
	//-------------------------------GET / POST Method
	public void request(Listener rListener){
		// Whether paramPost is non-null is the only thing that picks POST over GET.
		if(paramPost==null) requestGet(rListener);
		else requestPost(rListener);
	}
    
	//-------------------------------easy use
	public void request(Listeneri rListeneri){
		// The simple listener is wrapped by AppResponse.newListeneri into a full Listener bound to
		// the activity.
		Listener rListener = AppResponse.newListeneri(getActivity(), rListeneri);
		if(paramPost==null)	requestGet(rListener);
		else requestPost(rListener);
	}
    
	//-------------------------------GET Method
	protected void requestGet(final Listener rListener){
    	
		// The dialog appears before the request is queued. Either the response listener or the
		// error listener hides it.
		progressShow();
    	
    	String url = buildURL(null, null);
        AppCommon.logi("REQUEST.GET", url);
        //Request a string response from the provided URL.
        AppRequestString request = new AppRequestString(Request.Method.GET, url,
        		reponse_listener(rListener),
        		reponse_listener_error(rListener)
        );

        // Add the request to the RequestQueue.
        rQueue.add(request);

    }
    
	//-------------------------------POST Method
	protected void requestPost(final Listener rListener){
		
		progressShow();
		
		String url = buildURL(null, null);
        AppCommon.logi("REQUEST.POST", url);
		AppRequestString request = new AppRequestString(Request.Method.POST, url,
                reponse_listener(rListener),
                reponse_listener_error(rListener)
        ){
			// Returns the paramPost map itself rather than a copy; Volley reads it when it builds
			// the form body.
			@Override
			protected Map<String,String> getParams() {
				return paramPost;
    		}	
        };
		
        // Add the request to the RequestQueue.
        rQueue.add(request);
	}
	
    //-------------------------------response
    public Response.Listener<String> reponse_listener(final Listener rListener){
        return(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            	// Hidden first, whatever the reply holds.
            	progressHide();

                // A null body does nothing more, and the listener is not called.
                if(response != null) {
                	that.results = response;
                    AppCommon.logi("RESPONSE.result", response);
					AppDataI aData = new AppDataJSON();
                    aData.loader( response );
                    // reponse_listener_succeed runs before the caller's onSucceed, so subclasses
                    // act first.
                    if(aData.isSucceed()){
                    	that.reponse_listener_succeed();
						rListener.onSucceed(aData);
                    }else{

                        // A failed reply that isSid flags clears the stored sid, shows a tip and
                        // finishes this activity. It then opens the page named by relogin.start
                        // with CLEAR_TOP, and onFailed is still called afterwards.
                        if(aData.isSid()) {
                            Application().setSID("");
                            AppAssistUI.tips(getActivity(), "重复登录");
                            oactivity.finish();
                            Intent intent = new Intent(getContext(), AppCommon.getClass_Page(AppCommon.getValue("relogin.start")));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                        }

						rListener.onFailed(aData);
                    }

                }

            }
        });
      }

		
	//-------------------------------GET / POST Method
	public void requestn(Listener rListener){
		// Same GET/POST routing as request, but replies are parsed by AppDataJSON_Node instead of
		// AppDataJSON.
		if (paramPost == null) requestGetn(rListener);
		else requestPostn(rListener);
	}

	//-------------------------------easy use
	public void requestn(Listeneri rListeneri){
		Listener rListener = AppResponse.newListeneri(getActivity(), rListeneri);
		if (paramPost == null)
			requestGetn(rListener);
		else
			requestPostn(rListener);
	}
	
	//-------------------------------GET Method
	protected void requestGetn(final Listener rListener){
	    	
		progressShow();
	    	
	    	String url = buildURL(null, null);
	        AppCommon.logi("REQUEST.GET", url);
	        //Request a string response from the provided URL.
	        AppRequestString request = new AppRequestString(Request.Method.GET, url,
	        		reponse_listenern(rListener),
	        		reponse_listener_error(rListener)
	        );

	        // Add the request to the RequestQueue.
	        rQueue.add(request);

	    }
	    
		//-------------------------------POST Method
		protected void requestPostn(final Listener rListener){
				
				progressShow();
				
				String url = buildURL(null, null);
		        AppCommon.logi("REQUEST.POST", url);
				AppRequestString request = new AppRequestString(Request.Method.POST, url,
		                reponse_listenern(rListener),
		                reponse_listener_error(rListener)
		        ){
					@Override
					protected Map<String,String> getParams() {
						return paramPost;
		    		}	
		        };
				
		        // Add the request to the RequestQueue.
		        rQueue.add(request);
		}
		
		//-------------------------------response processing data sheet node
	    public Response.Listener<String> reponse_listenern(final Listener rListener){
	        return(new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {

	            	progressHide();

	                if(response != null) {
	                	that.results = response;
	                    AppCommon.logi("RESPONSE.result", response);
						// The node-style parser is the only difference from reponse_listener.
						AppDataI aData = new AppDataJSON_Node();
	                    aData.loader( response );
	                    if(aData.isSucceed()){
	                    	that.reponse_listener_succeed();
							rListener.onSucceed(aData);
	                    }else{

                            if(aData.isSid()) {
                                Application().setSID("");
                                AppAssistUI.tips(getActivity(), "重复登录");
                                oactivity.finish();
                                Intent intent = new Intent(getContext(), AppCommon.getClass_Page(AppCommon.getValue("relogin.start")));
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(intent);
                            }

							rListener.onFailed(aData);
	                    }

	                }

	            }
	        });
	      }
	    
	    /**
	     * Empty hook for subclasses, run on each successful reply before onSucceed.
	     */
	    public void reponse_listener_succeed(){
	    }
    
	//-------------------------------error
    public Response.ErrorListener reponse_listener_error(final Listener rListener){
    	return(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// On a Volley error the dialog is hidden, the request.error tip is shown and
            	// onError runs; onFailed is not called.
            	error.printStackTrace();
            	progressHide();
            	AppAssistUI.tips(getContext(), messageError());
            	rListener.onError();                
            }
         });
    }
    public static String messageError(){
    	return(AppCommon.getTips("request.error"));
    }
    

}
