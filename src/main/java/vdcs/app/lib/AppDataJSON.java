/*
 * Parses a JSON response once in loader and answers queries from it: header fields come from the
 * top-level object, values and tables from its "data" object. Success means code 1, and an auth
 * failure means code -1 with status "auth". The Object-keyed getters cast the key to String and
 * delegate to the typed data getters.
 */
package vdcs.app.lib;

import vdcs.app.AppDataI;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONException;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilTable;

/**
 * Encdec data from Http Package JSON Data.
 * Setup implements AppDataI - getHead/getVarInt/getVar/getTableList
 */

public class AppDataJSON extends AppDataI {

	public AppDataJSON() {}

	
	@Override
	public void loader(String datacontent) {
		content = datacontent;
		try {
			obj = utilJSONObject.parseObject(content);
			// On a parse error obj becomes an empty object and objData keeps whatever value it
			// had.
			objData = obj.getJSONObject("data");
		} catch (utilJSONException e) {
			obj = new utilJSONObject();
		}
	}
	@Override
	public boolean isSucceed(){
		if(obj != null){
			long code = obj.getInt("code");
			if(1 == code){
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean isSid(){
    	if(obj != null){
		  long code = obj.getInt("code");
		  if(-1 == code && "auth".equals(obj.getString("status"))){
			  return true;
		  }
    	}
		return false;
	}

	
	@Override
	public String getHead(String node) {
		return obj.getString(node);
	}
	
	@Override
	public String getVar(String node) {
		return objData.getString(node);
	}
	@Override
	public long getVarInt(String node)  {
		return objData.getInt(node);
	}
	@Override
	public double getVarNum(String node)  {
		return objData.getDouble(node);
	}
	@Override
	public String get(Object node) {
		// The cast throws ClassCastException when the stored value is not a String.
		return (String)objData.get(node);
	}
	@Override
	public String getString(Object node)  {
	    return getVar((String)node);
	}
	@Override
	public long getInt(Object node) {
		return getVarInt((String)node);
	}
	@Override
	public double getDouble(Object node) {
		return getVarNum((String)node);
	}
	@Override
	public Object queryTable(String tablename){
		return objData.getJSONArray(tablename);
	}
	@Override
	public utilJSONArray queryTableList(){
		return objData.getJSONArray("lists");
	}
	@Override
	public utilTable getTable(String tablename){
		return objData.getJSONArray(tablename,true).toTable();
	}
	@Override
	public utilTable getTableList(){
		// The table list is always the "data" array named "lists", as in queryTableList.
		return getTable("lists");
	}
}
