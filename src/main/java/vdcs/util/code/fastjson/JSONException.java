/*
 * An unchecked JSON exception that extends fastjson's own exception, so handlers for the fastjson
 * type also catch it.
 */
package vdcs.util.code.fastjson;

/**
 * JSON异常基类(非受检)
 */
public class JSONException extends com.alibaba.fastjson.JSONException {
	private static final long serialVersionUID = 1L;
	public JSONException() {
		super();
	}
	public JSONException(String message) {
		super(message);
	}
	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
