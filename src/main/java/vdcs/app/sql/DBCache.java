/*
 * Keeps string values by key with an optional expiry in the "cache" table, using DBStruct's upsert
 * and query helpers. Expiry is stored as an absolute millisecond timestamp, with 0 meaning it
 * never expires, and isOverdue compares it with the current clock. The string form of set parses a
 * duration such as "2h" into milliseconds before handing off to the numeric form.
 */
package vdcs.app.sql;

import android.content.Context;

import vdcs.app.AppCommon;
import vdcs.util.utilCommon;
import vdcs.util.utilTree;

public class DBCache extends DBStruct {
	/**
	 * These fields hide, not override, DBStruct's same-named ones; inherited methods read
	 * DBStruct's own TABLENAME, which is also "cache", so changing only this one would not
	 * redirect any query.
	 */
	public String TABLENAME = "cache";
	public boolean ISKEY = true;
	public String FIELD_KEY = "key";
	public String FIELD_VALUE = "value";
	public String FIELD_EXPIRED = "expired";

	public DBCache(Context context) {
		super(context);
	}

	public void set(String key, String value) {
		set(key, value, 0);
	}

	public void set(String key, String value, String expirevalue) {
		// The last character picks the unit: d, h or m; any other character leaves num at 1.
		String unit = utilCommon.right(expirevalue, 1);
		long num = 1;
		switch (unit) {
		case "d":
			num = 86400l;
			break;
		case "h":
			num = 3600l;
			break;
		case "m":
			num = 60l;
			break;
		}
		long expirein;
		// With a unit, the number before it is scaled to milliseconds: "2h" gives 2 * 3600 * 1000
		// = 7,200,000. Without one, the whole string is read as milliseconds, so "5000" means 5
		// seconds.
		if (num > 1) {
			expirein = utilCommon.toLong(expirevalue.substring(0, expirevalue.length() - 1)) * num * 1000l;
		} else {
			expirein = utilCommon.toLong(expirevalue);
		}
		AppCommon.logi("Cache.set.expirevalue", expirevalue + "=" + expirein);
		set(key, value, expirein);
	}

	public void set(String key, String value, long expirein) {
		utilTree tData = new utilTree();
		tData.add(FIELD_KEY, key);
		tData.add(FIELD_VALUE, value);
		long expired = 0;
		// A zero or negative duration stores 0, which isOverdue treats as never expiring.
		if (expirein > 0) {
			expired = timestamp() + expirein;
		}
		tData.add(FIELD_EXPIRED, String.valueOf(expired));
		// Upserts on the quoted key, so a second set for the same key replaces value and expiry.
		updater(db.qv(FIELD_KEY, key), tData);
	}

	public String get(String key) {
		return queryField(db.qv(FIELD_KEY, key), FIELD_VALUE);
	}

	public long getExpired(String key) {
		return utilCommon.toLong(queryField(db.qv(FIELD_KEY, key), FIELD_EXPIRED));
	}

	public utilTree getTree(String key) {
		return queryTree(db.qv(FIELD_KEY, key));
	}

	public void remove(String key) {
		delete(db.qv(FIELD_KEY, key));
	}

	public boolean isOverdue(String key) {
		utilTree tree = getTree(key);
		boolean isexe = true;
		if (tree != null && tree.getCount() >= 1) {
			long expirein = tree.getItemLong(FIELD_EXPIRED);
			System.out.println("----expirein---" + expirein);

			// A missing key counts as overdue. Stored at 1000 ms with expirein 500, expired is
			// 1500, so at 2000 the entry is overdue and at 1200 it is not.
			if (expirein < 1 || expirein > timestamp()) {
				isexe = false;
			}
		}
		return isexe;
	}

	public long timestamp() {
		return System.currentTimeMillis();
	}
}
