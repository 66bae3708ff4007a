/*
 * Fragment base whose doAuth is empty, so no login check runs.
 */
package vdcs.app;

abstract public class AppPageFragmenti extends AppPageFragment {

    //非登录
	@Override
    public void doAuth(){
    	
    }
    
}
