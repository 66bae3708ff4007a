package vdcs.app;

import vdcs.util.code.utilJSONObject;
import vdcs.util.utilTable;

/**
 * 标准的应用的数据接口
 * 
 *          
 *
 */
public abstract class AppDataI {
	/**
	 * Raw response text; this class never parses it and leaves that to implementations.
	 */
	public String content;//获取的原始数据
	public utilJSONObject obj;
	public utilJSONObject objData;
	
	/**
	 * 获取数据
	 * 
	 * @param _content
	 */
	public abstract void loader(String _content);
	
	/**
	 * 判断是否登陆
	 * 
	 * @return
	 */
	public abstract boolean isSid();
	
	/**
	 * 判断操作是否成功
	 * 
	 * @return
	 */
	public abstract boolean isSucceed();

	/**
	 * 获取头数据
	 * 
	 * @param _key
	 * @return
	 */
	public abstract String getHead(String _key);
	
	/**
	 * 获取应添数据
	 * @param _key
	 * @return
	 */
	public abstract String get(Object _key);
	
	/**
	 * 获取字符串数据
	 * 
	 * @param _key
	 * @return
	 */
	public abstract String getString(Object _key);
	
	/**
	 * 获取整型数据
	 * @param _key
	 * @return
	 */
	public abstract long getInt(Object _key);
	public abstract double getDouble(Object _key);
	
	/**
	 * Untyped query forms; getTable and getTableList give the utilTable forms.
	 */
	public abstract Object queryTableList();
	public abstract Object queryTable(String _tablename);
	
	/**
	 * 获取某指定名称的表
	 * 
	 * @param _tablename
	 * @return utilTable
	 */
	public abstract utilTable getTable(String _tablename);

	/**
	 * 获取列表数据表
	 * 
	 * @return utilTable
	 */
	public abstract utilTable getTableList();
	
	public abstract String getVar(String _key);
	
	/**
	 * getInt and getVarInt return long despite their names.
	 */
	public abstract long getVarInt(String _key);	
	public abstract double getVarNum(String _key);	
}
