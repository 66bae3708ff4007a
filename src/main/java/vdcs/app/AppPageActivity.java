/*
 * Base page for activities. onCreate builds the exit toast and sets the layout when getLayoutID is
 * positive. It then creates the AppControl and AppUA helpers, runs the login check and calls
 * onCreateFilter. View lookup by id name resolves through AppCommon.Rid. Tips, navigation and API
 * requests are handed to ctl or AppCommon.
 */
package vdcs.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import vdcs.app.control.AppControl;
import vdcs.app.iface.iAppPage;

/**
 * APP: Activity/Dialog
 * 
 *
 */
public abstract class AppPageActivity extends Activity implements iAppPage{
	private Toast toast;
	public AppUA ua = null;
	public AppControl<Activity> ctl = null;
	
	public Activity getActivity(){return this;}
	
	public AppApplication Application(){return (AppApplication)getActivity().getApplication();}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = Toast.makeText(getApplicationContext(),"确定退出？",Toast.LENGTH_SHORT);
		int layoutID = getLayoutID();
		// A layout id of zero or less skips setContentView entirely.
		if(layoutID>0) setContentView(layoutID);
		// ctl and ua must exist before doAuth, since isAuth reads ua and doAuth and tips go
		// through ctl.
		ctl = new AppControl<Activity>(getActivity(),Application());
		ua = new AppUA(getActivity(),Application());
		doAuth();
		onCreateFilter();
	}
	
	
	/**
	 * onCreate中doAuth之后触发，用于过滤器处理
	 */
	protected void onCreateFilter(){  ctl.onCreateFilter();}


	/**
	 * 界面控件获取
	 * 
	 * @param _idkey
	 * @return {实例}
	 */
	@SuppressWarnings("unchecked")
	public <T> T $(String _idkey){return (T)$(AppCommon.Rid(_idkey));}
	
	/**
	 * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
	 * where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	public <T> T $(int _viewID){return (T)findViewById(_viewID);}
	
	@Override
	public abstract int getLayoutID();
	
	/**
	 * 首次调用显示退出提示，提示显示期间再次调用则退出
	 */
	protected void quitToast(){
		// The toast's view has a parent only while it is showing. The first call shows it, and a
		// second call during that time ends the process with System.exit(0).
		if(toast.getView().getParent()==null){
			toast.show();
		}else{
			System.exit(0);
		}
	}
	
	/**
	 * 判断是否有授权
	 */
	@Override
	public void doAuth() {if(!isAuth()) ctl.goLogin();};
	
	/**
	 * 有授权需判断是否登陆
	 */
	@Override
	public boolean isAuth() {
		// Defaults to authorised. When ua reports no login, it shows the login tip and returns
		// false, which makes doAuth call ctl.goLogin.
		boolean re = true;
		if(!ua.isLogin()) { //未登陆
			tips(ua.getTipsLogin());
			re = false;
		}
		return re;
	}
	
	/**
	 * 提示信息
	 */
	@Override
	public void tips(String _msg){ctl.tips(_msg);}
	
	/**
	 * 运行到下一Activity
	 */
	@Override
	public void go(String _next){ctl.go(_next);}
	
	public void go(String _next,boolean _ibdel){ctl.go(_next,_ibdel);}
	
	/**
	 * 运行到下一Activity
	 */
	@Override
	public void go(Class<?> _next){ctl.go(_next);}
	
	public void go(Class<?> _next,boolean _ibdel){ctl.go(_next,_ibdel);}
	
	/***
	 * 覆盖 请求API（AppPageActivity默认使用的请求实例）
	 * 
	 * 
	 * @param _apiname
	 * @return
	 */
   @Override
	public AppRequest requestAPI(String _apiname){return AppCommon.requestAPI(getActivity(), _apiname);}

	@Override
	public AppRequest requestAPIi(String _apiname){return AppCommon.requestAPIi(getActivity(), _apiname);}
	
	/**
	 * 此方法仅当调试时使用
	 * 
	 * @param _msg
	 */
	@Override
	public void debugx(Object _msg){AppCommon.logi(_msg);}
	/**
	 * Both debugx forms log at info level under the "[VDCS.app]" tag, turning a null message into
	 * the text "null".
	 */
	@Override
	public void debugx(String _sort,Object _msg){AppCommon.logi(_sort,_msg);}
}
