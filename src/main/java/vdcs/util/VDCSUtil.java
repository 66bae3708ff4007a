/*
 * Copies, filters and converts utilTree key-value collections and utilTable row sets, and parses a
 * compact definition string into a table. Most helpers walk their input with the doBegin and
 * doMove or doItemMove cursor, so the source's cursor is left moved after the call. Table
 * filtering builds a new table with a chosen field list and adds each source row's tree to it.
 * tableRemover works out that list by deleting names from the source's fields. The converters turn
 * trees into HashMaps and tables into lists of such maps.
 */
package vdcs.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工具类
 * 
 */
public class VDCSUtil
{

	public static utilTree treeClone(utilTree treeData)
	{
		utilTree tree = new utilTree();
		treeData.doBegin();
		for (int i = 0; i < treeData.getCount(); i++)
		{
			tree.addItem(treeData.getItemKey(), treeData.getItemValue());
			treeData.doMove();
		}
		return tree;
	}

	public static utilTree treeFilter(utilTree treeData, String fields)
	{
		utilTree tree = new utilTree();
		// Names are separated by commas; empty pieces, as in "a,,b", are skipped.
		String fielda[] = fields.split(",");
		utilTree thisdata = treeData;
		for (String field : fielda)
		{
			if (!field.equals(""))
				tree.add(field, thisdata.getItem(field));
		}
		return tree;
	}

	public static utilTree treeRemover(utilTree treeData, String fields)
	{
		utilTree tree = new utilTree();
		treeData.doBegin();
		for (int i = 0; i < treeData.getCount(); i++)
		{
			String field = treeData.getItemKey();
			if (utilCommon.inp(fields, field) < 1)
				tree.addItem(field, treeData.getItemValue());
			treeData.doMove();
		}
		return tree;
	}

	public static utilTable tableClone(utilTable table)
	{
		return table.clone();
	}

	public static utilTable tableFilter(utilTable tableData, String fields)
	{
		utilTable table = new utilTable();
		String[] fielda = fields.split(",");
		table.setFielda(fielda);

		tableData.doBegin();
		for (int t = 1; t <= tableData.getRow(); t++)
		{
			table.addItem(tableData.getItemTree());
			tableData.doItemMove();
		}

		return table;
	}

	public static utilTable tableRemover(utilTable tableData, String fields)
	{
		String table_fields;
		String[] fielda = fields.split(",");

		table_fields = "," + tableData.getFields() + ",";
		for (String field : fielda)
		{
			// Wrapping the list in commas makes each removal match a whole name. For example,
			// ",id,name,age," minus name becomes ",id,age," without touching a longer name that
			// contains it.
			table_fields = utilCommon.r(table_fields, "," + field + ",", ",");
		}
		// This strips the wrapping commas. If every field is removed, only "," is left, and it
		// becomes "".
		table_fields = table_fields.substring(1);
		table_fields = table_fields.substring(0, Math.max(table_fields.length() - 1, 0));

		return tableFilter(tableData, table_fields);
	}

	public static utilTable tableAppend(utilTable table, utilTable tableData)
	{
		// Rows are appended to the passed table itself, which is also returned; its field list is
		// not changed here.
		tableData.doBegin();
		for (int t = 1; t <= tableData.getRow(); t++)
		{
			table.addItem(tableData.getItemTree());
			tableData.doItemMove();
		}

		return table;
	}

	/**
	 * 对象List转换. tree和table, 转成Map, List
	 * 
	 */

	public static List<String> ary2list(String[] ary)
	{
		List<String> relist = new ArrayList<String>();
		if (ary != null)
		{
			try
			{
				for (int i = 1; i <= ary.length; i++)
					relist.add(ary[i - 1]);
			}
			catch (Exception e)
			{
				// On failure the error is recorded under the "VDCSXCML" tag and the list filled so
				// far is returned.
				VDCSException.esave("VDCSXCML", e);
			}
		}
		return relist;
	}

	public static Map<String, Object> tree2map(utilTree tree)
	{
		Map<String, Object> remap = new HashMap<String, Object>();
		if (tree != null)
		{
			try
			{
				tree.doBegin();
				for (int t = 1; t <= tree.getCount(); t++)
				{
					// Values come from getItemValueReal rather than getItemValue. A repeated key
					// keeps only its last value in the HashMap.
					remap.put(tree.getItemKey(), tree.getItemValueReal());
					tree.doMove();
				}
			}
			catch (Exception e)
			{
				VDCSException.esave("VDCSXCML", e);
			}
		}
		return remap;
	}

	public static List<Map<String, Object>> table2list(utilTable table)
	{
		List<Map<String, Object>> relist = new ArrayList<Map<String, Object>>();
		if (table != null)
		{
			try
			{
				table.doBegin();
				for (int t = 1; t <= table.getRow(); t++)
				{
					relist.add(tree2map(table.getItemTree()));
					table.doItemMove();
				}
			}
			catch (Exception e)
			{
				VDCSException.esave("VDCSXCML", e);
			}
		}
		return relist;
	}

	/**
	 * 查询表达式解析
	 * 
	 * @param params
	 *            term
	 * @param attrs
	 *            fields
	 */
	public static utilTable define2table(String params, String attrs)
	{
		utilTable table = new utilTable();
		String s, d;
		String spilt = "#";

		d = "\t";
		s = params;
		// Tabs are removed and every kind of line break becomes "#". Runs of "#" are then
		// shortened, and any empty pieces still left are skipped by the length check in the loop.
		s = utilCommon.r(s, d, "");
		s = s.trim();
		d = "\r\n";
		s = utilCommon.r(s, d, spilt);
		d = "\n";
		s = utilCommon.r(s, d, spilt);
		d = "\r";
		s = utilCommon.r(s, d, spilt);
		d = spilt + spilt + spilt;
		s = utilCommon.r(s, d, spilt);
		d = spilt + spilt;
		s = utilCommon.r(s, d, spilt);
		String[] attra = utilCommon.toSplit(attrs, ",");
		boolean isfirst = true;

		d = spilt;
		String[] parama = utilCommon.toSplit(s, d);
		for (String param : parama)
		{
			param = param.trim();
			if (param.length() < 1)
				continue;

			String method, terms, values;
			method = "";
			terms = "";
			values = "";

			String[] itema;
			// 截取 values值
			itema = utilCommon.toSplit(param, "@");
			if (itema.length > 1)
			{
				param = itema[0];
				values = itema[1];
			}
			// 截取expr值
			itema = utilCommon.toSplit(param, "!");
			String item1, item2;
			item1 = itema[0];
			item2 = null;
			if (itema.length > 1)
			{
				item2 = itema[1];
				if (item2.equals(""))
					item2 = null;
			}

			// 取出method
			int p1 = item1.indexOf(":");
			if (p1 > -1)
			{
				method = item1.substring(0, p1);
				item1 = item1.substring(p1 + 1);
			}

			// 无=时添加自反值
			if (item1.indexOf("=") < 0)
				item1 = item1 + "=" + item1;

			// fo=fi
			itema = utilCommon.toSplit(item1, "=");
			String field, target;
			field = itema[0];
			target = itema[1];

			// terms
			utilTree treeTerm = new utilTree();
			if (item2 != null)
			{
				terms = item2;
				treeTerm.setString(terms, ",", "=");
			}

			// 构造行
			utilTree treeItem = new utilTree();
			treeItem.add("method", method);
			treeItem.add("field", field);
			treeItem.add("target", target);
			for (String attr : attra)
			{
				treeItem.add(attr, treeTerm.get(attr));
			}
			treeItem.add("terms", terms);
			treeItem.add("values", values);

			// Every row has the same key order (method, field, target, the attrs, terms, values),
			// so taking the fields from the first row fits all rows.
			if (isfirst)
			{
				table.setFields(treeItem.getFields());
				isfirst = false;
			}
			table.addItem(treeItem);
		}

		return table;
	}
}
