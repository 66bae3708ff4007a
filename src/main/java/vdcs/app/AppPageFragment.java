/*
 * Base Fragment for app pages. onCreateView creates the AppControl and AppUA from the host
 * activity, runs doAuth, then inflates the layout given by getLayoutID. Tips, navigation, requests
 * and logging are forwarded to ctl, AppRequest and AppCommon, all bound to the host activity.
 */
package vdcs.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vdcs.app.control.AppControl;
import vdcs.app.iface.iAppPage;

abstract public class AppPageFragment extends Fragment implements iAppPage {
	
	public AppUA ua = null;
	public AppControl<Object> ctl = null;
	
	public View oview = null;
	public LayoutInflater mInflater = null;
	
	public Intent getIntent(){
		return getActivity().getIntent();
	}
	
	public AppApplication Application(){
		return (AppApplication)getActivity().getApplication();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        ctl = new AppControl<Object>(getActivity(), Application());
        ua = new AppUA(getActivity(), Application());
        // doAuth needs ctl and ua, so both are built first. A failed check still lets the view be
        // created afterwards.
        doAuth();
        
        ctl.layoutID = getLayoutID();
        // A layout id of 0 or less leaves oview null, so the fragment gets no view.
        if(ctl.layoutID>0) oview = inflater.inflate(ctl.layoutID, null);
		
        return oview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    abstract public int getLayoutID();
	
	@Override
    public void doAuth(){
        if(!isAuth()) ctl.goLogin();
    }
	
	@Override
    public boolean isAuth(){
    	boolean value = true;
    	// When the user is not logged in, the login tip is shown before false is returned, so
    	// doAuth both shows the tip and redirects.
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
	
}
