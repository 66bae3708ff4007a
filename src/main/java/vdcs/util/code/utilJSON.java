/*
 * Converts between the project's tree, table and map containers and JSON objects, arrays and text,
 * in both directions. The outbound path runs through tree2o: it walks a tree with its cursor
 * (doBegin, a counted loop, doMove) and picks each JSON value type from the item type; the string,
 * array, table and map builders sit on top of it. The inbound path parses with toObject or
 * toArray, whose result may be null on failure unless real is set, and o2tree and a2table then
 * copy the parsed entries into a new tree or table. JSON exceptions are never rethrown: they go to
 * eJSON, which hands them to VDCSException.esave under "json", and the caller gets an empty string
 * or a partly filled object.
 */
package vdcs.util.code;

import java.util.Iterator;
import java.util.Map.Entry;

import vdcs.util.VDCSException;
import vdcs.util.VDCSUtil;
import vdcs.util.utilMap;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

/**
 * 数据集-JSON格式工具类
 */
public class utilJSON {

	public static String treeString(utilTree tree){
		return tree2string(tree);
	}
	//tree->json
	public static String tree2string(utilTree tree){
		return tree2string(tree, false);
	}
	/**
	 * When isencode is true, tree2o passes string items through utilCoder.unicodeEncode; if a JSON
	 * exception is raised, the result stays "".
	 */
	public static String tree2string(utilTree tree, boolean isencode) {
		String re = "";
		try{
			utilJSONObject jobj = tree2o(tree, isencode);
			re = jobj.toString();
		}catch(utilJSONException e){
			eJSON(e);
		}
		return re;
	}
	
	/**
	 * Wraps the one tree object in a one-element array, so the text comes out as [{...}]; it uses
	 * the non-encoding tree2o.
	 */
	public static String tree2astring(utilTree tree) {
		String re = "";
		try{
			utilJSONArray jary = new utilJSONArray();
			jary.put(tree2o(tree));
			re = jary.toString();
		}catch(utilJSONException e){
			eJSON(e);
		}
		return re;
	}
	
	
	public static String tableString(utilTable table){
		return table2astring(table);
	}
	//table->json
	public static String table2astring(utilTable table){
		String re = "";
		int t;
		try{
			utilJSONArray jary = new utilJSONArray();
			// doBegin resets the table cursor, getItemTree reads the row under it, and doItemMove
			// advances it, so the counter only decides how many of the getRow rows are read.
			table.doBegin();
			for(t=1; t<=table.getRow(); t++){
				jary.put(table.getItemTree().toMap());
				table.doItemMove();
			}
			re =jary.toString();
		}catch(utilJSONException e){
			eJSON(e);
		}
		return re;
	}
	
	public static String mapString(utilMap maps) {
		String re = "";
		try {
			utilJSONObject jobj = mapObject(maps);
			re = jobj.toString();
		} catch (Exception e) {
			eJSON(e);
		}
		return re;
	}

	/**
	 * Starts from the fields of the "var" tree as top-level keys (tree2o gives an empty object if
	 * that tree is null), then adds every other entry, converted by its item type.
	 */
	public static utilJSONObject mapObject(utilMap maps) {
		int m;
		String key;
		utilTree treeVar = maps.getTree("var");
		utilJSONObject jobj =  tree2o(treeVar);
		try{
			maps.doBegin();
			for(m=1; m<=maps.getCount(); m++){
				key = maps.getItemKey();
				// "var" is skipped because its fields were already spread into the object above.
				if( !key.equals("var") ) {
					switch(maps.getItemType()){
					case "string":
						jobj.put(key, maps.getItemValueString());
						break;
					case "tree":
						jobj.put(key, VDCSUtil.tree2map(maps.getItemValueTree()));
						break;
					case "table":
						jobj.put(key, VDCSUtil.table2list(maps.getItemValueTable()));
						break;
					// Unknown item types fall back to the entry's string value.
					default:
						jobj.put(key, maps.getItemValueString());
					}
				}
				// doMove runs for every entry, "var" included, so the cursor stays in step with
				// the counter.
				maps.doMove();
			}
			return jobj;
		}catch(utilJSONException e) {
			eJSON(e);
		}
		return jobj;
	}

	/**
	 * 数据对象转JSONObject 对象
	 * 注意：字串编码切换
	 * @param tree
	 * @return
	 */
	//tree->json
	public static utilJSONObject tree2o(utilTree tree) {
		return tree2o(tree, false);
	}
	/**
	 * The item type picks the getter, and with it the JSON value type: "" and "string" give text,
	 * "int" or "byte" go through getItemValueInt and give a JSON number, and any other type uses
	 * getItemValueReal. If a put fails, the object keeps the entries added before the failure.
	 */
	public static utilJSONObject tree2o(utilTree tree, boolean isencode) {	
		utilJSONObject jsono = new utilJSONObject(); 
		if (tree != null) {
			try {
				int t;
				tree.doBegin();
				for (t = 1; t <= tree.getCount(); t++) {
					switch(tree.getItemType()) {
					case "":
					case "string":
						if (isencode) {
							jsono.put(tree.getItemKey(), utilCoder.unicodeEncode(tree.getItemValue())); 
						} else {
							jsono.put(tree.getItemKey(), tree.getItemValue()); 
						}
						break;
					case "list":
						jsono.put(tree.getItemKey(), tree.getItemValueList());
						break;
					case "double":
					case "num":
						jsono.put(tree.getItemKey(), tree.getItemValueNum());
						break;
					case "byte":
					case "int":
						jsono.put(tree.getItemKey(), tree.getItemValueInt());
						break;
					case "long":
						jsono.put(tree.getItemKey(), tree.getItemValueLong());
						break;
					default:
						jsono.put(tree.getItemKey(), tree.getItemValueReal());
						break;
					}
					tree.doMove();
				}
			} catch (utilJSONException e) {
				eJSON(e);
			}
		}
    	return jsono;
	}
	
	/**
	 * 字串转JSONArray 对象
	 * @param json
	 * @return
	 */
	public static utilJSONArray toArray(String json) {
		return toArray(json, false);
	}
	/**
	 * A parse failure is logged with the input text as refer; with real true the caller always
	 * gets a non-null array, and an empty one on failure.
	 */
	public static utilJSONArray toArray(String json, boolean real) {
		utilJSONArray rea = null;
		try {
			rea = utilJSONArray.parseArray(json);
		} catch (utilJSONException e) {
			eJSON(e, json);
		} 
		if(rea == null && real) {
			rea = new utilJSONArray();
		}
		return rea;
	}
	
	public static utilJSONObject toObject(String json) {
		return toObject(json, false);
	}
	public static utilJSONObject toObject(String json, boolean real) {
		utilJSONObject reo = null;
		try {
			reo = utilJSONObject.parseObject(json);
		} catch (utilJSONException e) {
			eJSON(e, json);
		}
	    if(reo == null && real) {
	    	reo = new utilJSONObject();
	    }
	    return reo;
	}
	
	/**
	 * 字串转数据对象
	 * @param json
	 * @return
	 */
	//json->tree
	public static utilTree toTree(String json){	
	    return o2tree(toObject(json));
	}
	
	/**
	 * A null object gives an empty tree; values are added as they came out of the parser, with no
	 * type conversion.
	 */
	public static utilTree o2tree(utilJSONObject jsono) {
		Iterator<Entry<String, Object>> it;
		Entry<String, Object>  entry;
		utilTree tree = new utilTree(true);
		if(jsono != null) {
			it = jsono.entrySet().iterator(); 
	        while (it.hasNext()) {
	        	entry = it.next();
	        	tree.add(entry.getKey(),entry.getValue());
			}		
		}
	   return  tree;
	}
	/**
	 * JSONArray转数据表 对象
	 * @param jsona
	 * @return
	 */
	public static utilTable a2table(utilJSONArray jsona) {
		return a2table(jsona,true);
	}
	/**
	 * A null array gives an empty table when real is true and null when it is false. The field
	 * list comes from the first element only; later elements are added with whatever keys they
	 * have.
	 */
	public static utilTable a2table(utilJSONArray jsona, boolean real) {
		utilJSONObject jsono;
		utilTree treeItem;
		utilTable table = new utilTable(true);
        if (jsona == null) {
			if(!real) {
				table = null;
			}
		} else {
			table.setNO("a2table");
			Iterator<Entry<String,Object>> it;
			Entry<String, Object>  entry;
			int i;
			boolean is_init = false;
			for (i = 0; i < jsona.size(); i++) {
				jsono   = jsona.getJSONObject(i);
				treeItem   = new utilTree(true);
		        it = jsono.entrySet().iterator(); 
		        while (it.hasNext()) {
		        	entry = it.next();
		        	treeItem.add(entry.getKey(),entry.getValue());
				}
		        if(!is_init) {
		        	table.setFields(treeItem.getFields());
		        	is_init = true;
		        }
		        table.addItem(treeItem);
			}		
		}
	    return  table;
	}
	
	/**
	 * 异常处理
	 * @param e
	 */
	public static void eJSON(Throwable e){
		eJSON(e, "");
	}
	/**
	 * refer carries context for the log, such as the JSON text that failed to parse in toArray and
	 * toObject.
	 */
	public static void eJSON(Throwable e, String refer) {
		VDCSException.esave("json", e, refer);
	}
	
	public static void log(String msg){
		VDCSException.save("json", msg);
	}

}
