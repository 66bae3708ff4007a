package fenlelin.app.util;

import android.app.Activity;
import android.view.View;

import fenlelin.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.app.ui.UISystemBar;

/**
 * 全屏控制类
 */
public class FullScreenControl {

	/**
	 * 初始化状态栏
	 * @param context
	 * @param systemBar
	 * @param list
	 * @param operation
	 */
	public static void initFullScreenBar(Activity context,View systemBar,ArrayList<View> list,int operation) {
		//沉浸式状态栏
		if(UISystemBar.setSystemBarTransparent(context)){
			//设置状态栏
			setSystemBarBg(context,systemBar);
		}
		//设置头部颜色
		setMainStyle(list,operation);
	}
	/**
	 * 设置系统栏
	 * @param systemBar
	 */
	public static void setSystemBarBg(Activity context,View systemBar){
		int mHeight = UISystemBar.getSystembarHeight(context);
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop()+mHeight, systemBar.getPaddingRight(), systemBar.getPaddingBottom());
	}
	
	/**
	 * 设置整体式样
	 * @param list
	 * @param operation
	 */
	public static void setMainStyle(ArrayList<View> list,int operation){
		setMainStyle(operation/3,list);
	}

	/**
	 * 设置标题颜色
	 * @param operation_type
	 * @param list
	 */
	public static void setMainStyle(int operation_type,ArrayList<View> list){
		MainColorSettings.initMainColor(operation_type,list);
	}
}
