/*
 * Checked exception type that doubles as the project's error logger. Instance methods save this
 * exception's toString text, and static helpers save plain messages or full stack traces. Every
 * path ends in VDCSLog.save under a key of the form "e.<type>.{date}", with types such as notice,
 * warning, error, reflect, util or trace. An optional refer text goes on its own line before the
 * message.
 */
package vdcs.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class VDCSException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public VDCSException() {
		super();
	}

	public VDCSException(String string) {
		super(string);
	}

	public VDCSException(Exception e) {
		super(e);
	}

	public VDCSException(String string, Exception e) {
		super(string, e);
	}

	/**
	 * printStackTrace
	 */
	@Override
	public void printStackTrace() {
		// Overridden so printing goes to the "trace" log instead of stderr, and only toString
		// (class name and message) is saved, not the stack frames.
		log("trace");
	}
	
	/**
	 * log
	 */
	public void logReflect() {
		log("reflect");
	}
	
	public void logNotice() {
		log("notice");
	}

	public void logWarning() {
		log("warning");
	}

	public void logError() {
		log("error");
	}

	public void log(String type){
		VDCSLog.save("e."+type+".{date}", this.toString());
	}
	
	/**
	 * save
	 */
	public static void saveNotice(String msg){
		saveNotice(msg, "");
	}
	public static void saveNotice(String msg, String refer){
		save("notice", msg, refer);
	}
	public static void saveWarning(String msg){
		saveWarning(msg, "");
	}
	public static void saveWarning(String msg, String refer){
		save("warning", msg, refer);
	}
	public static void saveError(String msg){
		saveError(msg, "");
	}
	public static void saveError(String msg, String refer){
		save("error", msg, refer);
	}
	public static void saveReflect(String msg){
		saveReflect(msg, "");
	}
	public static void saveReflect(String msg, String refer){
		save("reflect", msg, refer);
	}
	public static void saveUtil(String msg){
		saveUtil(msg, "");
	}
	public static void saveUtil(String msg, String refer){
		save("util", msg, refer);
	}
	
	// save
	public static void save(String type, String msg){
		save(type, msg, "");
	}
	
	// save
	public static void save(String type, String msg, String refer){
		// A non-empty refer goes first on its own line, e.g. refer "VDCSHTTP.requestGet: u" and
		// msg "m" give "VDCSHTTP.requestGet: u", LF, "m".
		msg = (refer != null && refer.length()>0)?refer+VDCSLog.LF+msg:msg;
		VDCSLog.save("e."+type+".{date}", msg, true);
	}
	
	/**
	 * eLog
	 */
	public static void eNotice(Throwable e){
		eNotice(e, "");
	}
	public static void eNotice(Throwable e, String refer){
		esave("notice", e, refer);
	}
	public static void eWarning(Throwable e){
		eWarning(e, "");
	}
	public static void eWarning(Throwable e, String refer){
		esave("warning", e, refer);
	}
	public static void eError(Throwable e){
		eError(e, "");
	}
	public static void eError(Throwable e, String refer){
		esave("error", e, refer);
	}
	public static void eReflect(Throwable e){
		eReflect(e, "");
	}
	public static void eReflect(Throwable e, String refer){
		esave("reflect", e, refer);
	}
	public static void eUtil(Throwable e){
		eUtil(e, "");
	}
	public static void eUtil(Throwable e, String refer){
		esave("util", e, refer);
	}
	// esave
	public static void esave(String type, Throwable e){
		esave(type, e, "");
	}
	// esave
	public static void esave(String type, Throwable e, String refer){
		// refer is already folded into the trace text, so save receives an empty refer and does
		// not prepend it again.
		save(type, getStackTrace(e, refer));
	}
	
	/**
	 * printStackTrace
	 */
	public static String getStackTrace(Throwable e){
		return getStackTrace(e, "");
	}
	public static String getStackTrace(Throwable e, String refer){
		String msg = "";
		if(refer != null && refer.length()>0){
			msg = refer+VDCSLog.LF+msg;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			e.printStackTrace(pw);
			// msg is empty or refer plus a line break, and the printed trace with its cause chain
			// is appended.
			msg += sw.toString();
		} catch (Exception e0) {
			// If printing fails, the error goes to stderr and only the refer prefix is returned.
			e0.printStackTrace();
		} finally{
			pw.close();
		}
		return msg;
	}
	
}
