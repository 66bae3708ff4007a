/*
 * Runs a launch screen: it shows the app name and version, then asks the "update" API for the
 * minimum version and passes that and the download url to AppUpdate.checkMinVersion. The update
 * and dialog callbacks decide what happens next. Cancel from the update flow waits a configured
 * delay and opens the start page, while Finish or CancelMin closes the screen. In the dialog, the
 * confirm button starts the download and cancel or dismiss close the screen.
 */
package vdcs.app.page;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import vdcs.app.AppActivityi;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UIAlertDialog;
import vdcs.app.update.AppUpdate;
import vdcs.app.update.AppVersionUpdate;
import vdcs.util.utilCommon;

public class LauncherActivity extends AppActivityi implements AppVersionUpdate.AppUpdateInterface,UIAlertDialog.AlerDialogButtonClick {

    protected TextView locationTv;
    String action = "checkMin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        	checkVersion();
    }
    
	public void initViews(){
        ctl.txtSet("launcher_name", AppCommon.getValue("name"));
        ctl.txtSet("launcher_version", utilCommon.rv(AppCommon.getValue("versions"),"version",AppCommon.getValue("version")));
    }
    
    @Override
    public int getLayoutID() {
        return AppCommon.Rlayout("launcher");
    }
    
    /**
     * 版本检查
     */
    public void checkVersion()
    {
    	AppRequest areq = requestAPI("update");    	
    	// The version check runs with the progress display turned off.
    	areq.progress_display = false;
    	areq.pushVar("action","android");
    	areq.request(new AppResponse.Listeneri() {		
			@Override
			public void onSucceed(AppDataI dataObj) {

                String version_min = dataObj.getString("version.min");
                String version = dataObj.getString("version");
                String url = dataObj.getString("url");

                // Only version.min and url from the reply are used here.
                AppUpdate.checkMinVersion(LauncherActivity.this.getActivity(),version_min,url,true);
			}
		});
    }

    protected void initer() {
        // Delay in seconds from "launcher.wait", raised to at least 1: 0 or -2 become 1 (1000 ms),
        // while 3 stays 3 (3000 ms).
        int wait = utilCommon.toInt(AppCommon.getValue("launcher.wait"));
        if(wait < 1) wait = 1;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                go(AppCommon.getClass_Page(AppCommon.getValue("relogin.start")));
                // finish() removes the launcher, so Back from the start page does not return to
                // it.
                finish();
            }
        },wait * 1000);
    }

    @Override
    public void isDownUpdate(int state) {
        // Only Cancel continues to the start page; Finish and CancelMin close this screen.
        switch(state){
            case AppVersionUpdate.Cancel:initer();break;
            case AppVersionUpdate.Finish:finish();break;
            case AppVersionUpdate.CancelMin:finish();break;
            default:break;
        }
    }

    @Override
    public void alerDialogButtonClickEvent(int id) {
        switch(id){
            case UIAlertDialog.CANCEL:this.finish(); break;
            case UIAlertDialog.SURE:AppUpdate.downloadUpdate();break;
            case UIAlertDialog.DISMISS:this.finish();break;
            default:break;
        }
    }
    
}
