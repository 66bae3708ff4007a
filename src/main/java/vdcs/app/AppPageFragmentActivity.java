/*
 * Base FragmentActivity for app pages, with the same iAppPage forwarding as AppPageFragment.
 * onCreate sets the layout, builds ctl and ua, runs doAuth and then onCreateFilter. It also offers
 * typed view lookup through $, a press-twice-to-quit helper and a translucent status bar option.
 */
package vdcs.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import vdcs.app.control.AppControl;
import vdcs.app.iface.iAppPage;

abstract public class AppPageFragmentActivity extends FragmentActivity implements iAppPage {
    
    public AppUA ua = null;
	public AppControl<Object> ctl = null;
    private Toast toast;
	
	public Activity getActivity(){
		return(this);
	}
	
	public AppApplication Application(){
		return (AppApplication)getActivity().getApplication();
	}
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once, so quitToast can tell from its view whether it is still on screen.
        toast = Toast.makeText(getApplicationContext(), "确定退出？", Toast.LENGTH_SHORT);
		
		int layoutID = getLayoutID();
        // A layout id of 0 or less skips setContentView.
        if(layoutID>0) setContentView(layoutID);
        
        ctl = new AppControl<Object>(getActivity(), Application());
        
        ua = new AppUA(getActivity(), Application());
        // doAuth runs only after ctl and ua exist, since isAuth and goLogin use both.
        doAuth();
    	
		onCreateFilter();
    }

    abstract public int getLayoutID();
    
    //repeat action
    protected void onCreateFilter(){
        ctl.onCreateFilter();
    }
    
    public <T> T $(String idkey){
    	return($( AppCommon.Rid(idkey) ));
    }
    
    /**
     * Unchecked cast: the caller's target type decides T. A mismatch fails with ClassCastException
     * where the result is assigned.
     */
    public <T> T $(int viewID){
    	return((T) findViewById(viewID));
    } 

    protected void quitToast(){
		// The first call shows the toast. A call while its view is still attached, meaning while
		// the toast is showing, ends the process with System.exit(0).
		if (toast.getView().getParent() == null) {
			toast.show();
		} else { 
			System.exit(0);
		}
    }

    @Override
    public void doAuth(){
    	if(!isAuth()) ctl.goLogin();
    }
	
	@Override
    public boolean isAuth(){
    	boolean value = true;
    	if(!ua.isLogin()){
    		tips(ua.getTipsLogin());
			value = false;
		}
    	return(value);
    }
    
    @Override
    public void tips(String msg){
    	ctl.tips(msg);
    }
    
    @Override
    public void go(String next){
    	ctl.go(next);
    }

    public void go(String next, boolean close){
        ctl.go(next, close);
    }
    
    @Override
    public void go(Class<?> next){
    	ctl.go(next);
    }

    public void go(Class<?> next, boolean close){
        ctl.go(next, close);
    }
    
    @Override
	public AppRequest requestAPI(String apiname){
		return(AppRequest.newInstance(getActivity(), apiname));
	}
    
    @Override
	public AppRequest requestAPIi(String apiname){
		return(AppRequest.newInstancei(getActivity(), apiname));
	}
	
    @Override
	public void debugx(Object msg){
		AppCommon.logi(msg);
	}
	
    @Override
	public void debugx(String sort, Object msg){
		AppCommon.logi(sort, msg);
	}
	
	public void setSystemBar(int flags){
		// Flags are added only on API 19 and later; on older versions the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(flags);
        }
	}
	
	public void setSystemBar(){
		setSystemBar(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
