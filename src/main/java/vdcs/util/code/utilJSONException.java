/*
 * JSON exception type for this package, extending the fastjson JSONException with the usual
 * message and cause constructors.
 */
package vdcs.util.code;

import vdcs.util.code.fastjson.JSONException;

/**
 * JSON异常类
 */
public class utilJSONException extends JSONException{
	private static final long serialVersionUID = 999L;
	public utilJSONException() {
        super();
    }
	public utilJSONException(String message) {
        super(message);
    }
	public utilJSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
