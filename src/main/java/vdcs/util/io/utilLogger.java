package vdcs.util.io;

import org.apache.log4j.Logger;

/**
 * 类 说明 : 日志处理工具
 */
public class utilLogger {
	
	private Logger _log = null;

	/**
	 * log4j returns the same Logger for the same name, so separate wrappers with one name share
	 * configuration and output.
	 */
	private utilLogger(String strer) {
		_log = Logger.getLogger(strer);
	}
	
	/**
	 * 取每个类的日志对象
	 * @param strer 日志名称
	 * @return 日志对象
	 */
	public static utilLogger getLogger(String strer) {
		return new utilLogger(strer);
	}
	
	/**
	 * 输出调试
	 * @param obj 输出内容
	 */
	public void debug(Object obj) {
		_log.debug(obj);
	}
	
	/**
	 * 输出调试
	 * @param obj 输出内容
	 * @param t 异常信息
	 */
	public void debug(Object obj, Throwable t) {
		_log.debug(obj, t);
	}

	/**
	 * 输出出错
	 * @param obj 输出内容
	 */
	public void error(Object obj) {
		_log.error(obj);
	}
	
	/**
	 * 输出出错
	 * @param obj 输出内容
	 * @param t 异常信息
	 */
	public void error(Object obj, Throwable t) {
		_log.error(obj, t);
	}
	
}
