/*
 * Paints the background of each listed view with the color at index operationType in
 * R.array.color_array; null views are skipped, and a null or empty list changes nothing.
 */
package fenlelin.app.style;

import android.content.res.TypedArray;
import android.view.View;

import fenlelin.app.R;

import java.util.ArrayList;

/**
 * 主色调设置
 */
public class MainColorSettings {

	/**
	 * 按操作类型设置各视图的背景色（颜色取自 R.array.color_array）
	 * @param operationType 颜色组（operation/3：0 停车, 1 洗车）
	 * @param list 需要修改背景颜色的视图，可含 null
	 */
	public static void initMainColor(int operationType, ArrayList<View> list) {
		if (list == null) return;
		for (View view : list) {
			if (view == null) continue;
			// The array is obtained per view and recycled right after; an entry holding no color
			// falls back to 0, a transparent background.
			TypedArray colors = view.getResources().obtainTypedArray(R.array.color_array);
			view.setBackgroundColor(colors.getColor(operationType, 0));
			colors.recycle();
		}
	}
}
