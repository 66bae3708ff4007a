/*
 * Serves as the base for table-bound stores: each instance opens its own DBSQLiteDriver and binds
 * the generic insert, update, delete and query calls to TABLENAME. Query arguments are WHERE
 * conditions, such as those built by qv. destroy closes the driver's shared handle.
 */
package vdcs.app.sql;

import android.content.Context;

import vdcs.util.utilTable;
import vdcs.util.utilTree;

public class DBStruct {
	public DBSQLiteDriver db;
	public String TABLENAME = "cache";
	public boolean ISKEY = true;

	public DBStruct(Context context) {
		db = new DBSQLiteDriver(context);
	}

	public void destroy() {
		db.dbo.close();
	}

	public void insert(utilTree tData) {
		db.insert(TABLENAME, tData, ISKEY);
	}

	public void update(String query, utilTree tData) {
		db.update(TABLENAME, query, tData);
	}

	public void updater(String query, utilTree tData) {
		// Upsert: if the first-row lookup finds a match, every row matching query is updated;
		// otherwise tData is inserted with ISKEY deciding the _id slot.
		if (queryTree(query).getCount() > 0) {
			update(query, tData);
		} else {
			insert(tData);
		}
	}

	public void delete(String query) {
		db.delete(TABLENAME, query);
	}

	public String queryField(String query, String field) {
		// Reads the field from the first matching row only.
		return queryTree(query).getItem(field);
	}

	public utilTree queryTree(String query) {
		return db.queryTree(db.sql_fill(TABLENAME, query));
	}

	public utilTable queryTable(String query) {
		utilTree tParam = new utilTree(true);
		tParam.add("table", TABLENAME);
		tParam.add("query", query);
		return db.queryTable(tParam);
	}
}
