/*
 * Ordered counterpart of utilJSON's map and tree conversion, building utilODObject instead of
 * utilJSONObject. mapObject seeds the object from the "var" tree through tree2object and then adds
 * the other map entries by type. Both methods use the same cursor walk as utilJSON. Exceptions of
 * type vdcs.util.code.json.JSONException are caught and passed to eOD, which saves them under
 * "od".
 */
package vdcs.util.code;

import vdcs.util.VDCSException;
import vdcs.util.VDCSUtil;
import vdcs.util.code.json.JSONException;
import vdcs.util.utilMap;
import vdcs.util.utilTree;

/**
 * 数据集-JSON格式(有序)工具类
 */
public class utilOD {
	
	/**
	 * The map entries other than "var" are added after the var fields; "var" itself is skipped,
	 * but the cursor still moves past it.
	 */
	public static utilODObject mapObject(utilMap maps) {
		int m;
		String key;
		utilTree treeVar = maps.getTree("var");
		utilODObject jobj =  tree2object(treeVar);
		try{
			maps.doBegin();
			for(m=1; m<=maps.getCount(); m++){
				key = maps.getItemKey();
				if( !key.equals("var") ) {
					switch(maps.getItemType()){
					case "String":
						jobj.put(key, maps.getItemValueString());
						break;
					case "tree":
						jobj.put(key, VDCSUtil.tree2map(maps.getItemValueTree()));
						break;
					case "table":
						jobj.put(key, VDCSUtil.table2list(maps.getItemValueTable()));
						break;
					default:
						jobj.put(key, maps.getItemValueString());
					}
				}
				maps.doMove();
			}
			return jobj;
		}catch(JSONException e) {
			eOD(e);
		}
		return jobj;
	}

	public static utilODObject tree2object(utilTree tree) {	
		utilODObject obj = new utilODObject(); 
		if (tree != null) {
			try {
				int t;
				tree.doBegin();
				for (t = 1; t <= tree.getCount(); t++) {
					// Only the numeric types get a dedicated getter; strings and every other type
					// fall to getItemValueReal.
					String itemType = tree.getItemType();
					switch(itemType) {
					case "double":
					case "num":
						obj.put(tree.getItemKey(), tree.getItemValueNum());
						break;
					case "byte":
					case "int":
						obj.put(tree.getItemKey(), tree.getItemValueInt());
						break;
					case "long":
						obj.put(tree.getItemKey(), tree.getItemValueLong());
						break;
					default:
						obj.put(tree.getItemKey(), tree.getItemValueReal());
						break;
					}
					tree.doMove();
				}
			} catch (JSONException e) {
				eOD(e);
			}
		}
    	return obj;
	}
	/**
	 * 异常处理
	 * @param e
	 */
	public static void eOD(Throwable e){
		eOD(e, "");
	}
	/**
	 * This is the logging hook used by both converters; refer adds context to the saved record.
	 */
	public static void eOD(Throwable e, String refer) {
		VDCSException.esave("od", e, refer);
	}
	
	public static void log(String msg){
		VDCSException.save("od", msg);
	}

}
