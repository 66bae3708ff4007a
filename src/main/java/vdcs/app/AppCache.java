package vdcs.app;

import vdcs.util.utilCommon;

/**
 * 缓存
 * 
 *
 */
public class AppCache {
	
	/**
	 * 缓存内容是否过期
	 * 
	 * @param _key
	 * @return
	 */
	public static boolean check(AppUA _ua,String _key,long _expried){
		// True when the expiry stored for _key (by set) is at least _expried; for example, stored 100
		// and asked 90 gives true.
		long my_expried = utilCommon.toLong(_ua.get(_key+".expired"));
		return _expried <= my_expried;
	}
	
	/**
	 * 读取缓存
	 * 
	 * @param _key
	 * @return
	 */
	public static String get(AppUA _ua,String _key){return _ua.get(_key);}
	
	/**
	 * 设置缓存
	 * 
	 * @param _key
	 * @param _value
	 * @param _expired 过期时间戳(秒)
	 */
	public void set(AppUA _ua,String _key,String _value,long _expired){
		_ua.set(_key,_value);
		_ua.set(_key+".expired",_expired+"");
	}
}
