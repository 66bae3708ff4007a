/*
 * Opens or creates a SQLite file, "data.db" by default, and on every construction creates any
 * tables described in the "db" XCML asset. Writes go through exec, which runs each statement in
 * its own transaction with positionally bound values. Reads go through sql_fill, which widens a
 * bare table name into SELECT *, and return either the first row as a utilTree or all rows as a
 * utilTable. The single writable handle dbo is opened in the constructor and shared by every
 * method; DBStruct.destroy closes it.
 */
package vdcs.app.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import vdcs.app.AppCommon;
import vdcs.util.VDCSUtil;
import vdcs.util.VDCSXCML;
import vdcs.util.utilCommon;
import vdcs.util.utilMap;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

public class DBSQLiteDriver extends SQLiteOpenHelper {
	private Context context;
	private static final String DATABASE_DEFAULT = "data.db";
	private static final int DATABASE_VERSION = 1;

	public SQLiteDatabase dbo = null;

	public DBSQLiteDriver(Context context) {
		this(context, DATABASE_DEFAULT);

	}

	public DBSQLiteDriver(Context context, String dbname) {
		super(context, dbname, null, DATABASE_VERSION);
		this.context = context;
		// Tables are created here rather than in onCreate, so with IF NOT EXISTS a table newly
		// added to the asset also appears in an existing file without a version change.
		dbo = getWritableDatabase();
		CreatTable(context, dbo);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when DATABASE_VERSION exceeds the version stored in the file, and adds this
		// column whatever the old and new versions are.
		db.execSQL("ALTER TABLE friend ADD COLUMN other STRING");
	}

	public void CreatTable(Context context, SQLiteDatabase db) {

		System.out.println("-------------------summer---------------------");

		String xml = AppCommon.getAssetsContent(context, "db", true);

		utilMap mapDB = VDCSXCML.getXCML2Map(xml);

		mapDB.getTree("var");

		// Each asset row gives a table name and a fields definition, which define2table splits
		// into rows of field and type.
		utilTable tableDB = mapDB.getTable("table");
		tableDB.doItemBegin();
		// The counter only bounds the loop; the current row read by getItemValue is advanced by
		// doItemMove.
		for (int i = 1; i <= tableDB.getRow(); i++) {
			String[] sqlValues = new String[] {};
			String table_name = tableDB.getItemValue("name");
			utilTable table = VDCSUtil.define2table(tableDB.getItemValue("fields"), "type");
			table.doItemBegin();
			for (int j = 1; j <= table.getRow(); j++) {
				String table_value = table.getItemValue("field") + " " + table.getItemValue("type");
				sqlValues = utilCommon.push(sqlValues, table_value);
				table.doItemMove();
			}

			// For a table cache with field/type pairs (key, text) and (value, text) this yields
			// CREATE TABLE IF NOT EXISTS cache(_id INTEGER PRIMARY KEY AUTOINCREMENT,key
			// text,value text).
			String sql_exec = "CREATE TABLE IF NOT EXISTS " + table_name + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ utilCommon.join(sqlValues, ",") + ")";
			System.out.println(sql_exec);
			db.execSQL(sql_exec);

			tableDB.doItemMove();
		}
	}

	public void insert(String tablename, utilTree tData) {
		insert(tablename, tData, false);
	}

	/**
	 * No column list is written, so the tree's items must follow the table's column order; iskey
	 * adds a leading null for _id so AUTOINCREMENT assigns it, e.g. two items give
	 * VALUES(null,?,?).
	 */
	public void insert(String tablename, utilTree tData, boolean iskey) {
		String[] fielda = new String[] {};
		if (iskey) {
			fielda = utilCommon.push(fielda, "null");
		}
		String[] valuea = new String[] {};
		tData.doBegin();
		for (int t = 0; t < tData.getCount(); t++) {
			fielda = utilCommon.push(fielda, "?");
			valuea = utilCommon.push(valuea, tData.getItemValue());
			tData.doMove();
		}
		String sql = "INSERT INTO " + tablename + " VALUES(" + utilCommon.join(fielda, ",") + ")";
		exec(sql, valuea);
	}

	public void update(String tablename, String query, utilTree tData) {
		String[] fielda = new String[] {};
		String[] valuea = new String[] {};
		tData.doBegin();
		for (int t = 0; t < tData.getCount(); t++) {
			// Each item becomes key=? with its value bound in the same order; an empty or null
			// query leaves out WHERE and updates every row.
			fielda = utilCommon.push(fielda, tData.getItemKey() + "=?");
			valuea = utilCommon.push(valuea, tData.getItemValue());
			tData.doMove();
		}
		String sql = "UPDATE " + tablename + " SET " + utilCommon.join(fielda, ",");
		if (query != null && !query.equals("")) {
			sql += " WHERE " + query;
		}
		exec(sql, valuea);
	}

	public void delete(String tablename, String query) {
		String sql = "DELETE FROM " + tablename + " WHERE " + query;
		exec(sql);
	}

	public void exec(String sql) {
		exec(sql, null);
	}

	public void exec(String sql, String[] valuea) {
		AppCommon.logi("SQLite.exec", sql);
		System.out.println(valuea);
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction in finally
		// rolls the statement back.
		dbo.beginTransaction();
		try {
			if (valuea != null) {
				dbo.execSQL(sql, valuea);
			} else {
				dbo.execSQL(sql);
			}
			dbo.setTransactionSuccessful();
		} finally {
			dbo.endTransaction();
		}
	}

	public utilTree queryTree(String sql) {
		utilTree tree = new utilTree(true);
		Cursor c = query_cursor(sql);
		// Only the first row is read; with no rows the tree stays empty. Every column is read as a
		// string.
		if (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				tree.add(c.getColumnName(i), c.getString(i));
			}
		}
		c.close();
		return tree;
	}

	public utilTable queryTable(String tablename) {
		return query_table(sql_fill(tablename));
	}

	/**
	 * tParam supplies table, fields, query and order; empty fields selects all columns, and empty
	 * query or order adds no clause.
	 */
	public utilTable queryTable(utilTree tParam) {

		String fields = tParam.getItem("fields");
		if (fields.equals("")) {
			fields = "*";
		}
		String sql = "select " + fields + " from " + tParam.getItem("table");
		String query = tParam.getItem("query");
		if (!query.equals("")) {
			sql += " where " + query;
		}
		String order = tParam.getItem("order");
		if (!order.equals("")) {
			sql += " order by " + order;
		}
		return query_table(sql);
	}

	public Cursor query_cursor(String sql) {
		// sql_fill runs again here, but a full statement already contains a space and passes
		// through unchanged.
		return dbo.rawQuery(sql_fill(sql), null);
	}

	public utilTable query_table(String sql) {
		utilTable table = null;
		Cursor c = query_cursor(sql);
		while (c.moveToNext()) {
			utilTree tree = new utilTree(true);
			for (int i = 0; i < c.getColumnCount(); i++) {
				tree.add(c.getColumnName(i), c.getString(i));
			}
			// Field names come from the first row; with no rows the method returns null rather
			// than an empty table.
			if (table == null) {
				table = new utilTable(true);
				table.setFields(tree.getFields());
			}
			table.addItem(tree);
		}
		c.close();
		return table;
	}

	public String sql_fill(String tablename) {
		return sql_fill(tablename, null);
	}

	public String sql_fill(String tablename, String query) {
		String sql = tablename;
		// A string with no space after its first character is taken as a table name: "cache"
		// becomes SELECT * FROM cache, while "SELECT * FROM cache" is kept as is.
		if (sql.indexOf(" ") < 1) {
			sql = "SELECT * FROM " + tablename;
		}
		if (query != null && !query.equals("")) {
			sql += " WHERE " + query;
		}
		System.out.println("------sql------" + sql);
		return sql;
	}

	// quotes the value as an SQL string literal, doubling embedded single quotes
	public String qv(String field, String vlaue) {
		// The field is wrapped in backticks, so qv("key", "it's") gives `key`='it''s'.
		return "`" + field + "`='" + utilCommon.r(vlaue, "'", "''") + "'";
	}
}
