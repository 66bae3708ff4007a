/*
 * An unchecked JSON exception with only the default constructor, so it carries no message or
 * cause.
 */
package vdcs.util.code.json;

/**
 * JSON异常(非受检)
 */
public class JSONException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
