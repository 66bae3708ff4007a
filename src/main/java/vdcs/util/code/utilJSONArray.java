/*
 * A fastjson array whose getters wrap nested JSONObject and JSONArray elements into the util
 * subclasses, so nested reads keep these accessors. Parsing goes through utilJSONObject.parseText
 * and rejects text whose top level is not an array.
 */
package vdcs.util.code;

import java.util.List;

import com.alibaba.fastjson.JSONArray;

import vdcs.util.utilTable;

/**
 * JSON数组,元素中的对象和数组以 utilJSONObject/utilJSONArray 取出
 */
public class utilJSONArray extends JSONArray {
	private static final long serialVersionUID = 1L;

	public utilJSONArray() {
		super();
	}
	public utilJSONArray(List<Object> list) {
		super(list);
	}

	public static utilJSONArray parseArray(String text) {
		Object o = utilJSONObject.parseText(text);
		if (!(o instanceof JSONArray)) throw new utilJSONException("JSON text is not an array");
		return toArray((JSONArray) o);
	}

	static utilJSONArray toArray(JSONArray a) {
		// Returns the same instance when it is already a utilJSONArray, and otherwise wraps it in
		// a new one.
		return a instanceof utilJSONArray ? (utilJSONArray) a : new utilJSONArray(a);
	}

	@Override
	public Object get(int index) {
		// Wraps each element on every read, so callers always see the util subclasses for
		// containers.
		return utilJSONObject.wrap(super.get(index));
	}

	@Override
	public utilJSONObject getJSONObject(int index) {
		Object v = get(index);
		// Returns null for any element that is not a JSON object, rather than converting it.
		return v instanceof utilJSONObject ? (utilJSONObject) v : null;
	}

	@Override
	public utilJSONArray getJSONArray(int index) {
		Object v = get(index);
		return v instanceof utilJSONArray ? (utilJSONArray) v : null;
	}

	/**
	 * Appends the value and returns this array, so calls can be chained.
	 */
	public utilJSONArray put(Object value) {
		add(value);
		return this;
	}

	public utilTable toTable() {
		return utilJSON.a2table(this);
	}
}
