/*
 * Static helpers that fetch the input method service from a Context and use it to hide, show or
 * toggle the soft keyboard.
 */
package vdcs.app.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyUtil{
	
	public static InputMethodManager getKeyboard(Context context){
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public static void hideKeyboard(View view,Context context){
		getKeyboard(context).hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	
	public static void showKeyboard(View view,Context context){
		getKeyboard(context).showSoftInput(view,InputMethodManager.SHOW_FORCED);
	}
	
	public static void turnKeyboard(Context context){
		// Toggling passes no hide flags and asks for forced showing.
		getKeyboard(context).toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
	}
}
