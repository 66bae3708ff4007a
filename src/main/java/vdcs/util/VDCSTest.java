/*
 * Renders values as debug output: HTML tables for string arrays, two-dimensional arrays, utilTable
 * and utilTree, and plain multi-line text through object2string for the logger. The HTML helpers
 * all end in toArrayString or toTreeString, and array cells are escaped through toVariable.
 * object2string chooses a format by runtime type. Its tree path walks the caller's tree cursor
 * from the start, so the cursor is left moved.
 */
package vdcs.util;

import vdcs.util.io.utilProperty;

public class VDCSTest
{
	public String getClassPath()
	{
		return this.getClass().getResource(utilProperty.PROPERTY_BASEFILE).getPath();
	}

	public static String toVariable(String value)
	{
		String re;
		// Null shows as an italic null; strings longer than 50 characters are escaped into a
		// textarea, and shorter ones are escaped inline.
		if (value == null)
			re = "<i>null</i>";
		else if (value.length() > 50)
			re = "<textarea>" + utilCode.toHTML(value, 0, 0) + "</textarea>";
		else
			re = utilCode.toHTML(value);
		return re;
	}

	public static String toArrayString(String[] ary)
	{
		return toArrayString("", ary);
	}

	public static String toArrayString(String title, String[] ary)
	{
		String re = "";
		if (ary == null)
			return re;
		re += utilCommon.NEWLINE + "<table class=\"table table-test\">";
		re += utilCommon.NEWLINE + "<tr><td colspan=\"2\">" + title + " total: " + ary.length + "</td></tr>";
		for (int i = 0; i < ary.length; i++)
		{
			re += utilCommon.NEWLINE + "<tr><td>[" + i + "]</td><td>" + toVariable(ary[i]) + "</td></tr>";
		}
		re += utilCommon.NEWLINE + "</table>";
		return re;
	}
	
	public static String toArrayString(String[][] ary)
	{
		return toArrayString("", ary);
	}

	public static String toArrayString(String title, String[][] strary)
	{
		return toArrayString(title, strary, false);
	}

	public static String toArrayString(String title, String[][] strary, boolean istable)
	{
		String re = "";
		if (strary == null)
			return re;
		// Rows may differ in length, so the widest row sets the column count. For example, rows of
		// length 2 and 3 give tmpmax 3, a header colspan of 4 including the index column, and
		// "total: 2*3".
		int tmpmax = 0;
		int i, j;
		String tag;
		// 最大列数
		for (i = 0; i < strary.length; i++)
		{
			String[] tmpary = strary[i];
			if (tmpary.length > tmpmax)
				tmpmax = tmpary.length;
		}
		re += utilCommon.NEWLINE + "<table class=\"table table-test\">";
		re += utilCommon.NEWLINE + "<tr><td colspan=\"" + (tmpmax + 1) + "\">" + title + " total: " + strary.length + "*" + tmpmax + "</td></tr>";
		for (i = 0; i < strary.length; i++)
		{
			String[] tmpary = strary[i];
			tag = "td";
			// With istable the first row uses th cells, so it renders as a header row.
			if (istable && i == 0)
				tag = "th";
			re += utilCommon.NEWLINE + "<tr>";
			re += utilCommon.NEWLINE + "<" + tag + ">[" + i + "]</" + tag + ">";
			// Shorter rows end early; no padding cells are added to reach tmpmax.
			for (j = 0; j < tmpary.length; j++)
			{
				re += utilCommon.NEWLINE + "<" + tag + ">" + toVariable(tmpary[j]) + "</" + tag + ">";
			}
			re += utilCommon.NEWLINE + "</tr>";
		}
		re += utilCommon.NEWLINE + "</table>";
		return re;
	}
	
	public static String toTableString(vdcs.util.utilTable strTable)
	{
		String[][] ary = strTable != null ? strTable.getArray() : null;
		return toArrayString("table", ary, true);
	}

	public static String toTableString(String title, vdcs.util.utilTable strTable)
	{
		return toTableString(strTable, title);
	}

	public static String toTableString(vdcs.util.utilTable strTable, String title)
	{
		String[][] ary = strTable != null ? strTable.getArray() : null;
		return toArrayString(title, ary, true);
	}
	
	public static String toTreeString(utilTree strTree)
	{
		return toTreeString("", strTree);
	}

	public static String toTreeString(utilTree strTree, String title)
	{
		return toTreeString(title, strTree);
	}

	public static String toTreeString(String title, utilTree strTree)
	{
		String re = "";
		if (strTree == null)
			return re;
		// The walk runs on a separate utilTree built from the source's array, so doBegin and
		// doMove move that object's cursor and not the one on strTree.
		utilTree tmpTree = new utilTree();
		tmpTree.setArray(strTree.getArray());
		re += utilCommon.NEWLINE + "<table class=\"table table-test\">";
		re += utilCommon.NEWLINE + "<tr><td colspan=\"3\">" + title + " total: " + tmpTree.getCount() + "</td></tr>";
		tmpTree.doBegin();
		String tmpkey;
		String tmpvalue;
		for (int i = 0; i < tmpTree.getCount(); i++)
		{
			tmpkey = tmpTree.getItemKey();
			tmpvalue = tmpTree.getItemValue();
			// Keys and values are inserted without escaping, unlike array cells, which pass
			// through toVariable.
			re += utilCommon.NEWLINE + "<tr><td>[" + i + "]</td><td>" + tmpkey + "</td><td>" + tmpvalue + "</td></tr>";
			tmpTree.doMove();
		}
		re += utilCommon.NEWLINE + "</table>";
		return re;
	}

	public static String object2string(Object obj)
	{
		String re;
		// Types not matched here, null included, fall through to String.valueOf, so null becomes
		// the text null.
		if (obj instanceof Boolean)
		{
			if ((Boolean) obj)
				re = "TRUE";
			else
				re = "FALSE";
		}
		else if (obj instanceof Double)
		{
			re = utilMath.double_string((Double) obj);
		}
		else if (obj instanceof String[])
		{
			re = ary2string((String[]) obj);
		}
		else if (obj instanceof utilTree)
		{
			re = tree2string((utilTree) obj);
		}
		else if (obj instanceof utilTable)
		{
			re = toTableString((utilTable) obj);
		}
		else
		{
			re = String.valueOf(obj);
		}
		return re;
	}

	public static String tree2string(utilTree tree)
	{
		String re;
		if (tree == null)
		{
			re = "debug utilTree(null)";
		}
		else
		{
			re = "debug utilTree(" + tree.getCount() + "):";
			// This resets and advances the caller's own tree cursor, so the tree's position
			// changes as a side effect.
			tree.doBegin();
			for (int t = 1; t <= tree.getCount(); t++)
			{
				re += utilCommon.NEWLINE + tree.getItemKey() + "=" + tree.getItemValue();
				tree.doMove();
			}
		}
		return re;
	}

	public static String ary2string(String[] ary)
	{
		String re;
		if (ary == null)
		{
			re = "debug Array(null)";
		}
		else
		{
			re = "debug Array(" + ary.length + "):";
			for (String value : ary)
			{
				// Null and empty entries get distinct markers. For example, {"a", "", null} gives
				// "debug Array(3):" followed by the lines a, [empty] and [null].
				if (value == null)
				{
					re += utilCommon.NEWLINE + "[null]";
				}
				else
				{
					if (value.equals(""))
						re += utilCommon.NEWLINE + "[empty]";
					else
						re += utilCommon.NEWLINE + value;
				}
			}
		}
		return re;
	}

}
