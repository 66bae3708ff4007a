/*
 * Reads a JDBC ResultSet as one string, a number, one row or a whole table, then closes it, so
 * each result set can be read only once. The number readers build on getValue, getTree builds on
 * getTable, and every public path ends in close.
 */
package vdcs.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import vdcs.util.VDCSException;
import vdcs.util.utilTable;
import vdcs.util.utilTree;
import vdcs.util.struct.utilTables;

/**
 * ResultSet 取值,取行,取表;取完即关闭 (预编译语句留给 doParamClear)
 */
public class utilDBResultSet {
	public static String getValue(ResultSet rs, int col) {
		String re = "";
		try {
			// Only the first row is read. With no row, a null set or an SQL error, the result
			// stays "".
			if (rs != null && rs.next()) {
				re = rs.getString(col);
				if (re == null) re = "";
			}
		} catch (SQLException e) {
			VDCSException.eError(e);
		} finally {
			close(rs);
		}
		return re;
	}

	public static long getValueInt(ResultSet rs, int col) {
		String v = getValue(rs, col);
		try {
			// Parsing as a double first lets "12.7" give 12, because the cast truncates. Empty or
			// non-numeric text gives 0.
			return v.length() < 1 ? 0 : (long) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double getValueNum(ResultSet rs, int col) {
		String v = getValue(rs, col);
		try {
			return v.length() < 1 ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 第 row 条记录(0 为第一条),无则空树 */
	public static utilTree getTree(ResultSet rs, int row) {
		utilTable table = getTable(rs);
		if (row >= 0 && row < table.getRow()) return table.getItemTree(row + 1);
		return new utilTree(true);
	}

	public static utilTable getTable(ResultSet rs) {
		utilTables table = new utilTables();
		table.loadResultSet(rs);
		close(rs);
		return table;
	}

	private static void close(ResultSet rs) {
		if (rs == null) return;
		try {
			java.sql.Statement st = rs.getStatement();
			rs.close();
			if (st != null && !(st instanceof java.sql.PreparedStatement)) st.close();
		} catch (SQLException e) {
		}
	}
}
