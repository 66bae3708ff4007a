/*
 * Static animation helpers for activities and lists; loader(Activity) passes the style "default"
 * on to the two-argument loader.
 */
package vdcs.app.ui.ani;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import vdcs.app.R;

public class UIAniLoading {


	public static void loader_demo2(Activity that , String style){
	}
	
	public static void loader(Activity that){
		loader(that , "default");
	}
	
	public static void loader(Activity that , String style){
	}
	
	/**
	 * Builds a list layout animation from ui_ani_list_default in which each child starts 0.4 of
	 * the animation's duration after the previous one, first child first.
	 */
	public static LayoutAnimationController loader_list( Context context){
		Animation animation =  AnimationUtils.loadAnimation(context, R.anim.ui_ani_list_default);
		LayoutAnimationController lac = new LayoutAnimationController(animation);
		lac.setDelay((float) 0.4);
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return lac;
	}
}
