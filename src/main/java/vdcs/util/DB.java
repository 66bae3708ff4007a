/*
 * Builds backtick-quoted SQL statement strings by concatenation and logs SQL text through VDCSLog.
 * Value escaping (q, qin) and identifier quoting (k, ki) feed the filter methods, which put SB_KEY
 * around bare column names in field lists, SET lists, WHERE conditions and ORDER or GROUP lists.
 * The sqlInsert, sqlSelectGroup, sqlUpdate and sqlDelete builders combine these pieces. All output
 * depends on the shared statics SB_KEY, SB_VALUE and typei. Most filters skip text that already
 * starts with SB_KEY, so pieces built by k() pass through unchanged.
 */
package vdcs.util;

public class DB {

	//Common SQL Support
	public static String type = "mysql";
	/**
	 * Dialect switch read by sqlSelectGroup: 1 appends a LIMIT clause, 2 adds a rownum bound to
	 * the WHERE clause, and any other value writes no limit at all.
	 */
	public static int typei = 1;
	/**
	 * Identifier quote used by k, ki and every filter; the filters test startsWith(SB_KEY) to spot
	 * already quoted text, so changing it also changes that test.
	 */
	public static String SB_KEY = "`";
	/**
	 * Value quote wrapped around q results; the escaping in q and qin still puts a backslash
	 * before a single quote whatever this holds.
	 */
	public static String SB_VALUE = "'";

    public static void log(String sql)
    {
    	log("query", sql);
    	
    }

    public static void log(String type, Object sql)
    {
    	logFile(null, type, sql);
    }

    public static void logFile(String file, String type, Object sql)
    {

    	// The log name is "sql-{date}", with "-" and the file suffix added only when file is
    	// non-null, e.g. file "admin" gives "sql-{date}-admin"; the placeholder goes to VDCSLog as
    	// is.
    	VDCSLog.logFile("sql-{date}" + (file == null ? "" : "-"+file), type, sql);
    }

    //Filters
    public static String k(String key)
    {
    	// Wraps unconditionally, so already quoted or dotted names are quoted again: k("a.b")
    	// gives `a.b`.
    	return SB_KEY + key + SB_KEY;
    }
    public static String ki(String key)
    {
    	// Text starting with "(" is taken as an expression and left bare, e.g. ki("(a+b)") is
    	// unchanged while ki("id") becomes `id`.
    	if (!key.startsWith("(")) key = SB_KEY + key + SB_KEY;
    	return key;
    }

    //Static SQL
    public static String q(Object term)
    {
    	// The Object forms escape String.valueOf(term) with type 0, so the result is unquoted, and
    	// a null Object becomes the text "null" rather than an empty string.
    	return q(String.valueOf(term), 0);
    }
    public static String q(Object term, int type)
    {
    	return q(String.valueOf(term), type);
    }
    public static String q(String term)
    {
    	return q(term, 1);
    }
    public static String q(String term, int type)
    {
    	String re;
    	// A null String gives an empty result with no quotes, whatever the type.
    	if (term == null) re = "";
    	else
    	{
	    	re = term;
	    	
	    	// Backslashes are doubled first so the backslashes added by the later steps are not
	    	// doubled again; each listed character then gets one backslash, e.g. O'a b becomes
	    	// O\'a\ b.
	    	re = utilCommon.r(re, "\\", "\\\\");
	    	re = utilCommon.r(re, "'", "\\'");//SB_VALUE
	    	re = utilCommon.r(re, ",", "\\,");
	    	re = utilCommon.r(re, "=", "\\=");
	    	re = utilCommon.r(re, "<", "\\<");
	    	re = utilCommon.r(re, ">", "\\>");
	    	re = utilCommon.r(re, " ", "\\ ");
			
	    	
	    	// Type 1 quotes the value ('x'), type 2 makes a LIKE pattern ('%x%'), and any other
	    	// type returns the escaped text unquoted.
	    	switch(type)
			{
			case 1: re = SB_VALUE+re+SB_VALUE; break;
			case 2: re = SB_VALUE+"%"+re+"%"+SB_VALUE; break;
			}
    	}
    	return re;
    }
    public static String qin(String key, String term)
    {
    	// Only backslashes and quotes are escaped because commas serve as separators: qin("id",
    	// "1,2") gives `id` in ('1','2').
    	String escaped = utilCommon.r(utilCommon.r(term, "\\", "\\\\"), "'", "\\'");
    	return k(key)+" in ('"+utilCommon.r(escaped, ",", "','")+"')";
    }
    
    public static String filterField(String fields)
    {
    	return filterField(fields, "");
    }
    public static String filterField(String fields, String px)
    {
    	String re = fields;
    	// Empty, "*" and already quoted lists get only the prefix; otherwise each name is quoted
    	// and prefixed, e.g. filterField("a,b", "t.") gives t.`a`,t.`b`.
    	if (!re.equals("") && !re.equals("*") && !re.startsWith(SB_KEY))
    	{
    		re = utilCommon.r(re, ",", SB_KEY+","+px+SB_KEY);
    		re = SB_KEY + re + SB_KEY;
    	}
    	return px+re;
    }

    public static String filterSet(String sets)
    {
    	String re = sets;
    	if (!re.equals("") && !re.startsWith(SB_KEY))
    	{
    		// Opens a quote after each comma, then removes it after commas escaped by q ("\,"), so
    		// commas inside values do not start a name.
    		re = utilCommon.r(re, ",", "," + SB_KEY);
    		re = utilCommon.r(re, "\\," + SB_KEY, "\\,");
    		
    		// Closes the quote before each "=", again skipping escaped "\=", and the leading quote
    		// comes last: a='1',b='2' becomes `a`='1',`b`='2'.
    		re = utilCommon.r(re, "=", SB_KEY + "=");
    		re = utilCommon.r(re, "\\" + SB_KEY + "=", "\\=");
    		re = SB_KEY + re;
    	}
    	return re;
    }

    public static String filterQuery(String query)
    {
    	String re = query;
    	if (!re.equals("") && !re.startsWith(SB_KEY))
    	{
    		// Conditions containing "(" or any SB_KEY are returned unchanged, since the textual
    		// rewriting below handles only flat name-operator-value terms.
    		if (re.indexOf("(") < 0 && re.indexOf(SB_KEY) < 0)
    		{
	    		// A quote is opened after each " and " or " or " and closed before " in " and each
	    		// operator; later steps undo the close for escaped operators and rejoin split
	    		// two-character operators.
	    		re = utilCommon.r(re, " and ", " and " + SB_KEY);
	    		re = utilCommon.r(re, " or ", " or " + SB_KEY);
	    		
	    		re = utilCommon.r(re, " in ", SB_KEY + " in ");
	    		re = utilCommon.r(re, "=",     SB_KEY + "=");
	    		// Turns a!`=1 into a`!=1 so the "!" stays outside the name.
	    		re = utilCommon.r(re, "!" + SB_KEY + "=",     SB_KEY +"!=");
	    		re = utilCommon.r(re, "\\" + SB_KEY + "=",     "\\=");
	    		re = utilCommon.r(re, "<",     SB_KEY + "<");
	    		re = utilCommon.r(re, "\\" + SB_KEY + "<",     "\\<");
	    		re = utilCommon.r(re, ">",     SB_KEY + ">");
	    		re = utilCommon.r(re, "\\" + SB_KEY + ">",     "\\>");
	    		// The "=" and ">" steps split <=, >= and <> into <`=, >`= and <`>; these rejoin
	    		// them, so a<=1 ends as `a`<=1 once the leading quote is added.
	    		re = utilCommon.r(re, "<" + SB_KEY + "=",     "<=");
	    		re = utilCommon.r(re, ">" + SB_KEY + "=",     ">=");
	    		re = utilCommon.r(re, "<" + SB_KEY + ">",     "<>");
	    		
	    		// Example: id=1 and name='x' becomes `id`=1 and `name`='x'.
	    		re = SB_KEY + re;
    		}
    	}
    	return re;
    }
    
    public static String filterGroup(String group)
    {
    	return group;
    }
    public static String filterOrder(String order)
    {
    	String re = order;

    	if (!re.startsWith(SB_KEY))
    	{
    		// Proceeds when there is no "(" or it is the first character; a "(" later on leaves
    		// the list unquoted.
    		if (re.indexOf("(")<1)
    		{
			// A leading "!" marks raw text: it is removed and the rest is used unquoted.
			if (re.startsWith("!"))
			{
				re = re.substring(1);
			}
			else
			{
				// Adds a closing quote after each comma-separated item that has no space; items
				// with a direction word get theirs from the space step below.
				re = re.replaceAll("(^|,)([^ ,]+)(?=,|$)", "$1$2" + SB_KEY);
				re = utilCommon.r(re, ",", "," + SB_KEY);
				re = utilCommon.r(re, " ", SB_KEY+" ");
				
				// Example: "id,name desc" becomes `id`,`name` desc.
				re = SB_KEY + re;
			}
    		}
    	}
    	
    	return re;
    }

    //SQL Query Builder
    public static String sqla(String sql_query, String apd)
    {
    	return sqla(sql_query, apd, null);
    }
    public static String sqla(String sql_query, String apd, String type)
    {
    	String re = sql_query;
    	if (re == null) re = "";
    	if (apd != null && apd.length()>0)
    	{
    		// A null or empty joiner means "and", and an empty apd leaves the condition as it was,
    		// e.g. sqla("a=1", "b=2", "or") gives a=1 or b=2.
    		if (type == null || type.length()<1) type = "and";
    		if (re.length() > 0) re = re + " " + type + " " + apd;
    		else re = apd;
    	}
    	return re;
    }
    public static String ordera(String sql_order, String apd)
    {
    	return ordera(sql_order, apd, true);
    }
    public static String ordera(String sql_order, String apd, boolean ispx)
    {
    	String re = sql_order;
		if (re == null) re = "";
		// An empty order is replaced by apd; otherwise a non-empty apd goes in front when ispx is
		// true, so ordera("id", "time desc") gives time desc,id.
		if (re.equals("")) re = apd;
		else
		{
			if (!apd.equals(""))
			{
				if (ispx)
					re = apd+","+re;
				else
					re = re+","+apd;
			}
		}
		return re;
    }
    //SQL Function
    
    public static String sqlSerachKeyword(String tmpSQL, String strfield, String strkeyword, String strterm)
    {

    	String re = "";
		String sqlTerm = "";

		String s = tmpSQL.trim();
    	if (s.length()>0)
    	{
    		// A condition already ending in and/or is kept as is; any other non-empty one gets "
    		// and " so the keyword group can follow.
    		if (s.endsWith("and") || s.endsWith("or"))
    			re = re + "";
    		else
    			s = s + " and ";
    	}
        if (strterm.equals("exact"))
        {
        	// Exact matching compares the field with the whole quoted keyword, without
        	// parentheses.
        	re = strfield + "=" + DB.q(strkeyword);
        }
        else
        {
			if (strterm.equals("or"))
				sqlTerm = "or";
			else
				sqlTerm = "and";
			// Splits on single spaces; empty pieces from repeated spaces are skipped.
			String[] aryKeyword = strkeyword.split("[ ]");

			for (int k = 0 ; k < aryKeyword.length ; k++)
			{
				aryKeyword[k] = aryKeyword[k].trim();
				if (aryKeyword[k].length()>0)
				{
					String tmpquery = strfield + " like " + DB.q(aryKeyword[k],2);
					if (re.equals(""))
						re = tmpquery;
					else
						re = re + " " + sqlTerm + " " + tmpquery;
				}
			}

			// If no keyword remains, the original condition is returned untouched.
			if (re.length()<1) return tmpSQL;
			re = "(" + re + ")";
        }
        // Example: tmpSQL "a=1", field "t", keywords "x y", term "or" gives a=1 and (t like '%x%'
        // or t like '%y%').
        if (s.length()>0 && re.length()>0)
        	re = s + re;
        return re;
    }
    public static String sqlInsertx(String table_name, String fields, utilTree treeValues, utilTree rValues, boolean rid)
    {
    	return sqlInsert(table_name, fields, treeValues, rValues);
    }
    public static String sqlInsert(String table_name, String fields, utilTree treeValues)
    {
    	return sqlInsert(table_name, fields, treeValues, null);
    }
    public static String sqlInsert(String table_name, String fields, utilTree treeValues, utilTree rValues)
    {
    	String re = "";
    	// An empty table name or a null tree yields an empty string instead of a statement.
    	if (table_name.equals("") || treeValues == null) return re;
    	
    	String tmpvalues = "";
    	
    	// Without a field list, the tree's own field names are used.
    	if (fields == null || fields.equals("")) fields = treeValues.getFields();
    	
    	String[] fielda = fields.split(",");
    	if (fielda.length>0)
    	{
	    	int i;
	    	for (i=0 ; i < fielda.length ; i++)
	    	{
	    		String tmpvalue = treeValues.getItem(fielda[i]);

	    		// Each value is quoted with q type 1 and the leading comma is cut after the loop,
	    		// so fields "a,b" with values 1 and 2 give INSERT INTO `t`(`a`,`b`) VALUES
	    		// ('1','2').
	    		tmpvalues = tmpvalues + "," + DB.q(tmpvalue, 1);
	    	}
	    	tmpvalues = tmpvalues.substring(1);
    	}
    	
    	re = "INSERT INTO " + k(table_name) + "("+filterField(fields)+") VALUES ("+tmpvalues+")";
    	
    	return re;
    }
    
    public static String sqlSelect(String table_name, String action)
    {
    	return sqlSelectGroup(table_name, action, null, null, null, null, null);
    }
    public static String sqlSelect(String table_name, String action, String fields)
    {
    	return sqlSelectGroup(table_name, action, fields, null, null, null, null);
    }
    public static String sqlSelect(String table_name, String action, String fields, String query)
    {
    	return sqlSelectGroup(table_name, action, fields, query, null, null, null);
    }
    public static String sqlSelect(String table_name, String action, String fields, String query, String order)
    {
    	return sqlSelectGroup(table_name, action, fields, query, null, order, null);
    }
    public static String sqlSelect(String table_name, String action, String fields, String query, String order, long limit)
    {
    	return sqlSelectGroup(table_name, action, fields, query, null, order, limit+"");
    }
    public static String sqlSelectGroup(String table_name, String action, String fields, String query, String group, String order, String limit)
    {
    	if (action == null) action = "";
    	// Missing fields mean "*", which is never quoted; other lists go through filterField.
    	if (fields == null || fields.length() < 1) fields = "*";
    	
    	if (!fields.equals("*"))
    		fields = filterField(fields);
    	
    	// For count, sum or max (a positive inp result) the field list is wrapped, e.g. count(*).
    	if (utilCommon.inp("count,sum,max", action)>0)
    	{
    		fields = action +"("+fields+")";
    	}
    	
    	String reSQL = "SELECT " + fields + " FROM " + k(table_name);
    	
    	boolean is_query = false;
    	
    	if (query!=null && query.length()>0)
    	{
    		reSQL+=" WHERE " + filterQuery(query);
    		is_query = true;
    	}
    	boolean is_limit = false;
    	String limits = limit;
    	// A null, empty or "0" limit means no limit; a single number becomes an offset pair, so
    	// "10" turns into "0,10".
    	if (limit!=null && !limit.equals("") && !limit.equals("0"))
    	{
    		if (utilCommon.ins(limits, ",")<1) limits = "0," + limit;
    		is_limit = true;
    	}
    	if (is_limit)
    	{

    		if (typei == 2)
    		{
    			// For typei 2 the bound is the raw limit plus one, so limit 10 adds rownum < 11,
    			// which has to join the WHERE part before GROUP BY and ORDER BY are appended.
    			reSQL += (is_query?" AND":" WHERE") + " rownum < " + (utilCommon.toInt(limit)+1);
    		}
    	}
    	
    	
    	if (group!=null && group.length()>0) reSQL+=" GROUP BY " + filterOrder(group);

    	if (order!=null && order.length()>0) reSQL+=" ORDER BY " + filterOrder(order);

    	if (is_limit)
    	{
    		// For typei 1 LIMIT goes last, after ORDER BY, e.g. SELECT * FROM `t` WHERE `id`=1
    		// ORDER BY `id` LIMIT 0,10.
    		if (typei == 1)
    		{
	    		reSQL+=" LIMIT " + limits;
    		}
    	}

    	return reSQL;
    }
    public static String sqlSelectTree(String tablename, utilTree tParam)
    {
    	// Reads the action, fields, query, group, order and limit items from the tree.
    	return sqlSelectGroup(tablename, tParam.getItem("action"), tParam.getItem("fields"), tParam.getItem("query"), tParam.getItem("group"), tParam.getItem("order"), tParam.getItem("limit"));
    }
	
    public static String sqlUpdatex(String table_name, String fields, utilTree treeValues, String query)
    {
    	return sqlUpdate(table_name, fields, treeValues, query);
    }
    
    public static String sqlUpdate(String table_name, String fields, utilTree treeValues, String query)
    {
    	String tmpsql = "";
    	// With no tree, fields is taken as ready SET text and goes through filterSet; sqlSet
    	// relies on this.
    	if (treeValues == null)
    	{
    		tmpsql = fields;
    	}
    	else
    	{
	    	
	    	if (fields == null || fields.equals("")) fields = treeValues.getFields();
	    	
	    	String[] fielda = fields.split(",");
	
	    	
	    	if (fielda.length>0)
	    	{
	
		    	int i;
	
		    	for (i=0 ; i < fielda.length ; i++)
		    	{
		    		String tmpfield = fielda[i];
		    		String tmpvalue = treeValues.getItem(tmpfield);
		    		// Pairs are built as `name`='value', so the text starts with SB_KEY and
		    		// filterSet returns it unchanged.
		    		tmpsql = tmpsql + "," + k(tmpfield) + "=" + DB.q(tmpvalue, 1);
		    	}
		    	tmpsql = tmpsql.substring(1);
	    	}
    	}
    	
    	String reSQL = "UPDATE " + k(table_name) + " SET " + filterSet(tmpsql);

    	// A null or empty query adds no WHERE clause, so every row is updated.
    	if (query!=null && !query.equals("")) reSQL+=" WHERE " + filterQuery(query);
    	
    	return reSQL;
    }
    public static String sqlSet(String table_name, String sets, String query)
    {
    	return sqlUpdate(table_name, sets, null, query);
    }
    
    public static String sqlDelete(String table_name)
    {
    	return sqlDelete(table_name, null);
    }
    public static String sqlDelete(String table_name, String query)
    {
    	String reSQL = "DELETE FROM " + k(table_name);
    	
    	// Only a null query omits WHERE; sqlDelete(table) therefore deletes every row.
    	if (query!=null) reSQL+=" WHERE " + filterQuery(query);
    	
    	return reSQL;
    }



    public static java.sql.Date toDate(java.util.Date date)
    {
    	// Keeps the millisecond value; a null date throws NullPointerException.
    	return new java.sql.Date(date.getTime());
    }

}
