/*
 * Thin wrapper that passes every argument unchanged to FullScreenControl.initFullScreenBar, so
 * both entry points behave the same.
 */
package fenlelin.app.util;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * 全屏控制（同 FullScreenControl）
 */
public class UFullScreen {

	public static void initFullScreenBar(Activity context, View systemBar, ArrayList<View> list, int operation) {
		FullScreenControl.initFullScreenBar(context, systemBar, list, operation);
	}
}
