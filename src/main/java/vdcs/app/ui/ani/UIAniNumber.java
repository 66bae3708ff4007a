/*
 * Static number-animation entry points; loader(Activity) forwards to the two-argument form with
 * the style "default".
 */
package vdcs.app.ui.ani;

import android.app.Activity;

public class UIAniNumber {


	public static void loader_demo2(Activity that , String style){
	}
	
	public static void loader_demo(Activity that , String style){
	}
	
	public static void loader(Activity that){
		loader(that , "default");
	}
	
	public static void loader(Activity that , String style){
	}
}
