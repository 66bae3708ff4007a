/*
 * Stores string key-value pairs on a view by replacing its tag with a map. On first access, a tag
 * string of k=v items joined by & is parsed into that map.
 */
package vdcs.app.ui;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import vdcs.app.AppCommon;

/**
 * 控件数据：键值保存在控件的tag中（布局中可写 android:tag="close=true&amp;k=v"）
 */
public class UICommon {

	public static void dataSet(View v, String key, String value) {
		if (v == null) return;
		Map<String, String> data = dataMap(v);
		data.put(key, value);
		// Writing the map back into the tag means later reads skip parsing and see this value.
		v.setTag(data);
	}

	public static String dataGet(View v, String key) {
		if (v == null) return "";
		String value = dataMap(v).get(key);
		return value == null ? "" : value;
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, String> dataMap(View v) {
		Object tag = v.getTag();
		if (tag instanceof Map) return (Map<String, String>) tag;
		Map<String, String> data = new HashMap<String, String>();
		if (tag instanceof String) {
			for (String item : ((String) tag).split("&")) {
				int i = item.indexOf('=');
				// Items with no = or with = at the start are dropped. Only the first = splits an
				// item, so a=b=c gives key a and value b=c.
				if (i > 0) data.put(item.substring(0, i), item.substring(i + 1));
			}
		}
		return data;
	}

	/**
	 * 字符串资源id（无则为0）
	 */
	public static int vdcs_id(String key) {
		return AppCommon.Rstring(key);
	}
}
