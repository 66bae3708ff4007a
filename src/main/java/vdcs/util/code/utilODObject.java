/*
 * A JSON object that keeps key order, built with the same ordered setting that utilJSONObject's
 * default constructor uses.
 */
package vdcs.util.code;

/**
 * 有序 JSON 对象
 */
public class utilODObject extends utilJSONObject {
	private static final long serialVersionUID = 1L;
	public utilODObject() {
		super(true);
	}
}
