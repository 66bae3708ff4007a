/*
 * Base activity that, after the parent onCreate, makes the system bar transparent when possible
 * and pads the view whose id setSystemBar returns by the bar height. It then colours the views
 * from setChangeColorViewList through MainColorSettings. Subclasses choose the padded view and the
 * coloured views.
 */
package fenlelin.app.base;

import android.os.Bundle;
import android.view.View;

import fenlelin.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.app.AppActivityi;
import vdcs.app.ui.UISystemBar;

public abstract class FullScreenActivity extends AppActivityi{
	public int operation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*** 设置系统bar--------------------------------------------begin*/
		if(UISystemBar.setSystemBarTransparent(getActivity())){
			// A return of 0 means no view is padded; setSystemBar is called twice, so it should
			// return the same id each time.
			if(setSystemBar() != 0){
				setSystemBarBg(findViewById(setSystemBar()));
			}
		}
		/*** 设置系统bar--------------------------------------------end*/
		/*** 设置主要式样--------------------------------------------begin*/
		setMainStyle();
		/*** 设置主要式样--------------------------------------------end*/	
	}
	/**
	 * 假如希望启动沉浸式状态栏
	 * 需要在setContentView完成后，返回需要设置上边距的id
	 * 
	 */
	public abstract int setSystemBar();

	/**
	 * 假如希望启动沉浸式状态栏
	 * 要想办法把状态栏的空间合理摆放
	 */
	public void setSystemBarBg(View view) {
		int h = UISystemBar.getSystembarHeight(getActivity());
		// The bar height is added to the existing top padding, so calling this twice on one view
		// doubles the offset.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
	}
	
	public abstract ArrayList<View> setChangeColorViewList();
	
	public void setMainStyle() {
		// Integer division picks the colour type: operation 0 to 2 gives 0, and 3 to 5 gives 1.
		setMainStyle(operation/3);
	}
	
	public void setMainStyle(int operation_type) {
		MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
	}
}
