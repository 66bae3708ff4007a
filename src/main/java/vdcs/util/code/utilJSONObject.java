/*
 * A fastjson object whose get wraps nested JSONObject and JSONArray values into utilJSONObject and
 * utilJSONArray, so typed getters can chain down a parsed tree. parseText is the parse entry
 * shared by both classes. It keeps field order, and it turns empty text or any parse
 * RuntimeException into utilJSONException.
 */
package vdcs.util.code;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * JSON对象,嵌套的对象和数组以 utilJSONObject/utilJSONArray 取出
 */
public class utilJSONObject extends JSONObject {
	private static final long serialVersionUID = 1L;

	public utilJSONObject() {
		// Passing true asks fastjson for an ordered map, so keys keep their insertion order.
		super(true);
	}
	protected utilJSONObject(boolean ordered) {
		super(ordered);
	}
	public utilJSONObject(Map<String, Object> map) {
		super(map);
	}

	public static utilJSONObject parseObject(String text) {
		Object o = parseText(text);
		if (!(o instanceof JSONObject)) throw new utilJSONException("JSON text is not an object");
		return toObject((JSONObject) o);
	}

	/** 解析(保持键序),空或错误的文本抛 utilJSONException */
	static Object parseText(String text) {
		// Null, empty or whitespace-only text fails before the parser runs.
		if (text == null || text.trim().length() < 1) throw new utilJSONException("JSON text is empty");
		try {
			// OrderedField keeps object keys in text order. A top-level scalar such as 5 is
			// returned as is, and the callers' type checks then reject it.
			return JSON.parse(text, Feature.OrderedField);
		} catch (RuntimeException e) {
			throw new utilJSONException(e.getMessage(), e);
		}
	}

	static utilJSONObject toObject(JSONObject o) {
		// Wraps a plain JSONObject's inner map in a new utilJSONObject, and reuses any object that
		// is already one.
		return o instanceof utilJSONObject ? (utilJSONObject) o : new utilJSONObject(o.getInnerMap());
	}

	static Object wrap(Object v) {
		// Only JSON containers are wrapped; scalars and null pass through unchanged.
		if (v instanceof JSONObject) return toObject((JSONObject) v);
		if (v instanceof JSONArray) return utilJSONArray.toArray((JSONArray) v);
		return v;
	}

	@Override
	public Object get(Object key) {
		return wrap(super.get(key));
	}

	@Override
	public utilJSONObject getJSONObject(String key) {
		Object v = get(key);
		return v instanceof utilJSONObject ? (utilJSONObject) v : null;
	}

	@Override
	public utilJSONArray getJSONArray(String key) {
		Object v = get(key);
		return v instanceof utilJSONArray ? (utilJSONArray) v : null;
	}

	public utilJSONArray getJSONArray(String key, boolean real) {
		utilJSONArray a = getJSONArray(key);
		// When real is true, a missing or non-array value becomes a new empty array, which spares
		// callers a null check.
		return (a == null && real) ? new utilJSONArray() : a;
	}

	public int getInt(String key) {
		// A missing or null value gives 0 through getIntValue.
		return getIntValue(key);
	}
}
