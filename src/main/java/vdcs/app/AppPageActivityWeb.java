package vdcs.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import vdcs.app.lib.AppWebURL;
import vdcs.app.ui.UIProgress;
import vdcs.util.DCS;
import vdcs.util.utilTree;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
abstract public class AppPageActivityWeb extends AppActivityi{

	// Login state read in onCreate. onResume sets it once the user has logged in and tells the
	// page through callJavascript.
	protected boolean is_login = false;
	// When true, every handled apps link is followed by a reload of the page with the current sid.
	protected boolean do_refresh = true;
    // When true, each onResume reloads the page with the current sid.
    protected boolean resume_refresh = false;

    String url_page = null;
    // Resolved page URL before the sid parameter is added. Reloads rebuild url_page from it, so
    // the sid is the current one.
    String url_page_sid = null;

    protected WebView oweb;
    protected UIProgress oProgress;
    protected AppWebURL ourl;

    // Kept in a field so that the dialog's own button listeners can dismiss it.
    AlertDialog myDialog;
    ProgressBar progressBar;
    // Must be set before onCreate reaches viewBase. When true, the inline progressBar is used in
    // place of the oProgress dialog.
    protected boolean isUseTopProgress = false;
    
    protected String webTitle(){
        return "hi";
    }

    protected String webURL(){
        return "http://www.sample.example/common/mobile.html";
    }
    
    // Receives the action and query tree of each apps link, before the optional reload driven by
    // do_refresh.
    protected void linkParser(String action, utilTree url_data){
    	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before viewBase and viewParser, because it creates progressBar and
        // oProgress, which they use.
        super.onCreate(savedInstanceState);

        is_login = ua.isLogin();
        if (!is_login) AppCommon.logi("web", "no login");

        initView();
        viewBase();
        viewParser();
    }

    @Override
    public int getLayoutID(){
        return(R.layout.web);
    }

    public void titleDisplay(String title){
    	ctl.headbar.setTitle(title);
    }
    
    public void initView(){
    	//headbar: hide the more button, bind back
    	ctl.headbar.moreDisplay(false);
    	ctl.headbar.backBind();
    	
        //title
        String title = null;
        if(ctl.bundle!=null)title = ctl.bundle.getString("title");
        if(title==null) title = webTitle();
        titleDisplay(title);
        
        //new progress
    	progressBar = (ProgressBar)findViewById(R.id.web_progress);
        oProgress = new UIProgress(this);
    }
    
    // Removes every child of the window's decor view, which leaves the window empty.
    protected void fixWindows(){
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void viewBase(){
        oweb = (WebView)findViewById(R.id.web);
    	
		// Software rendering. setLayerType needs API 11, which the TargetApi annotation marks.
		oweb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		oweb.getSettings().setJavaScriptEnabled(true);
    	
        WebSettings webSettings = oweb.getSettings();

        webSettings.setAllowFileAccess(true);

        //缩放的两个关键设置
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        if(isUseTopProgress) loadProcessBar(oweb);
        viewLoad(oweb);
    }

    public void loadProcessBar(WebView oweb){
        oweb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                // At 100 the bar hides and resets to 0, so the next load starts from empty.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
            }
        });
    }

    public void viewLoad(WebView oweb){

    }
    
    public void viewParser(){
    	// The dialog is closed in onPageFinished, so later page finishes find it already closed.
    	if(!isUseTopProgress) oProgress.showDialog();
    	oweb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String linkurl) { //When giving the url of the link (clicking)
            	
            	AppCommon.logi("web.linkurl", linkurl);
            	
            	if(linkurl.startsWith("apps://")||linkurl.startsWith("http://apps@")){

                    boolean url_debug = true;
                    ourl = new AppWebURL(linkurl, url_debug);
                    linkParser(ourl.getAction(), ourl.queryTree());

                    //rebuild url

                    if(do_refresh){
                        // Rebuilt from url_page_sid rather than url_page, so the sid is not added
                        // twice and reflects the current session.
                        url_page = DCS.urlLink(url_page_sid, "sid="+ua.getSID());
                        AppCommon.logi("web.url.filter", url_page);
                        view.loadUrl(url_page);
                    }
            	}
            	else if( linkurl.startsWith("tel:") ){
                    // For tel:12345 the split gives two parts and the dialog shows 12345. A link
                    // with a second colon gives three parts, and no dialog opens.
                    String[] tele = linkurl.split(":");

                    if( tele.length==2 ){
                        myDialog = new AlertDialog.Builder(getActivity()).create();
                        myDialog.show();
                        myDialog.getWindow().setContentView(R.layout.ui_alertdialog);
                        myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
                        myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(linkurl));
                                startActivity(intent);
                                myDialog.dismiss();
                            }
                        });
                        TextView title = (TextView) myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);
                        title.setText("是否拨打客服电话:" + tele[1]);
                    }
                }
            	else{
                    view.loadUrl(linkurl);
            	}
            	
                // Returning true in every branch keeps the WebView from loading the link by
                // itself. Navigation happens only through loadUrl or the dialog.
                return true;
            }
            
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(oProgress.isShowing()) oProgress.closeDialog();
			}
        });

        if(ctl.bundle!=null) url_page = ctl.bundle.getString("url");
        if(url_page==null) url_page = webURL();

        AppCommon.logi("web.url", url_page);
        if(!url_page.startsWith("http") && !url_page.startsWith("/")) url_page = "/" + url_page;
        if(!url_page.startsWith("http://") ) url_page = AppCommon.webApps(url_page);
        url_page_sid = url_page;
        url_page = DCS.urlLink(url_page, "sid="+ua.getSID());
        AppCommon.logi("web.url.filter", url_page);
        oweb.loadUrl(url_page);

    }
 
    public boolean callJavascript(String action, String params) {
        return callJavascript("apps_callback", action, params);
    }

    public boolean callJavascript(String func, String action, String params) {
        // callJavascript("login","sid=abc") loads javascript:apps_callback('login','sid=abc'); and
        // always returns true.
        String javascript_value = "javascript:"+func+"('"+action+"','"+params+"');";
        AppCommon.logi("web.callJavascript", javascript_value);
        oweb.loadUrl(javascript_value);
        return(true );
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCommon.logi("web", "onResume");

        if (!is_login) AppCommon.logi("web", "no login");

        // Runs only on the change from logged out to logged in, so the page receives the login
        // callback once.
        if(!is_login && ua.isLogin()){
            is_login = true;
            callJavascript("login", "sid="+ua.getSID());
        }

        if(resume_refresh) {
            url_page = DCS.urlLink(url_page_sid, "sid="+ua.getSID());
            AppCommon.logi("web.url.filter", url_page);
            oweb.loadUrl(url_page);
        }
    }

    @Override
    protected void onDestroy(){

        oProgress.closeDialog();
        super.onDestroy();

    }
}
