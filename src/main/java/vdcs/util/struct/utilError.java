/*
 * Collects non-empty error messages and renders them as an HTML list, as a JS string or as a
 * "$$$"-joined string. _count is the number of filled entries in _data. doInit, doClear, destroy
 * and doDestroy all reset both fields.
 */
package vdcs.util.struct;

import vdcs.util.VDCSException;
import vdcs.util.utilCommon;

/**
 * utilError error support<br />
 *
 */
public class utilError implements Cloneable
{
	
	public static String MESSAGE_UNKNOWN = "[unknown error]";
	
	private String[] _data			= null;
	private int _count				= 0;
	
	
	/**
	 * 销毁对象
	 */
	public void destroy(){
		doDestroy();
	}
	
	

	/**
	 * 销毁对象
	 */
	public void doDestroy(){
		_data			= null;
		_count			= 0;
	}
	
	public utilError clone(){
		utilError o				= null;
		try{
			// Object.clone copies the _data reference, so the copy shares the array until either
			// side adds an item, because addItem always allocates a new array.
			o					= (utilError)super.clone();
		}catch(java.lang.CloneNotSupportedException e){
			VDCSException.eWarning(e,"clone");
			o					= new utilError();
		}
		return o;
	}
	/**
	 *isCheck boolean 检测是否有错误
	 *true有错误
	 *@return boolean 
	 */
	public boolean isCheck(){
		return _count > 0;
	}
	
	

	/**
	 * 错误数量
	 * @return int
	 */
	public int getCount(){
		return _count;
	}
	
	
	/**
	 * 初始化错误
	 */
	public void doInit(){
		_data			= null;
		_count			= 0;
	}
	
	
	/**
	 * 清除错误
	 */
	public void doClear(){
		doInit();
	}
	
	
	/**
	 *addItem void 添加错误
	 *@param strer 错误信息 
	 */
	public void addItem(String strer){
		// Null and empty messages are dropped, so getCount counts only real messages.
		if(strer != null &&!strer.equals("")){
			String[] _ary = null;
			if(_count > 0){
				_ary		= new String[_count];
				for(int i=0;i<_count;i++){
					_ary[i]	= _data[i];
				}
			}
			_data			= new String[_count + 1];
			if(_count > 0){
				for(int i=0;i<_count;i++){
					_data[i]= _ary[i];
				}
			}
			_data[_count]	= strer;
			_count++;
		}
	}
	
	

	/**
	 * 错误转换成Item LIst
	 * @return String
	 */
	public String toList(){
		String re = utilCommon.NEWLINE + "<ul class=\"error\">";
		for(int i=0;i<_count;i++){
			re	= re + utilCommon.NEWLINE + "<li>" + _data[i] + "</li>";
		}
		return re + utilCommon.NEWLINE + "</ul>";
	}
	
	
	/**
	 * 错误转换成JS
	 * @return String
	 */
	public String toJS(){
		String re = "";
		for(int i=0;i<_count;i++){
			// Appends a backslash and an "n", not a newline, so "a","b" become the text a\nb\n;
			// the trailing separator is kept.
			re	= re + _data[i] + "\\n";
		}
		return re;
	}
	
	
	

	/**
	 * 错误转换成以$$$分隔的JSON用字串
	 * @return String
	 */
	public String toJSON(){
		String re = "";
		for(int i=0;i<_count;i++){
			re	= re + "$$$" + _data[i];
		}
		if(re.length() > 0){
			// Removes the leading "$$$", giving "a$$$b" for "a","b". Newlines then become
			// backslash-n and carriage returns are removed.
			re = re.substring(3);
		}
		return utilCommon.r(utilCommon.r(re, "\n", "\\n"), "\r", "");
	}
}
