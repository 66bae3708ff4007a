/*
 * Builds and runs a parameterized INSERT (act 1) or UPDATE (any other act) from a utilTree's
 * items. Columns follow the tree's order and pass through DB.k, and each item is bound by its
 * declared type at the same position. Returns -2 for an empty tree and -1 on failure. An update
 * returns the row count, and an insert returns the sequence's current value as the new id.
 */
package vdcs.util.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import vdcs.util.DB;
import vdcs.util.DCS;
import vdcs.util.code.utilCoder;
import vdcs.util.utilTree;

/**
 * 对DB进行操作: oracle
 */
public class utilDBDriverOracle extends utilDBDriverBase {
	protected String PreparedStatement = "oracle.jdbc.PreparedStatement@";

	@Override
	public long prepExec(String table_name, utilTree tData, String query, int act) {
		int count = tData.getCount();
		long re = 0;
		// An empty tree builds no SQL and records nothing.
		if (count < 1) {
			re = -2;
		} else {
			String sql = "";
			String fields = "";
			String values = "";
			if (act == 1) {
				// The tree works as a cursor. doBegin rewinds it, the getItem methods read the
				// current item and doMove advances it, so each pass over the tree must start with
				// doBegin.
				tData.doBegin();
				for (int t = 1; t <= count; t++) {
					fields += ("," + DB.k(tData.getItemKey()));
					values += (",?");
					tData.doMove();
				}
				// For example, keys a and b give two columns and VALUES (?,?). The leading comma
				// that each loop adds is cut off by substring(1).
				sql = "INSERT INTO " + DB.k(table_name) + " (" + fields.substring(1) + ") VALUES (" + values.substring(1)
						+ ")";
			} else {
				fields = "";
				tData.doBegin();
				for (int t = 1; t <= count; t++) {
					fields += ("," + DB.k(tData.getItemKey()) + "=?");
					tData.doMove();
				}
				sql = "UPDATE " + DB.k(table_name) + " SET " + fields.substring(1);
				// With a null or empty query, no WHERE clause is added, so the update applies to
				// every row of the table.
				if (query != null && !query.equals("")) {
					sql += " WHERE " + DB.filterQuery(query);
				}
			}
			String field = "", type = "", value = "";
			PreparedStatement pstmt = null;
			try {
				int n = 0, t = 0;
				try {
					pstmt = conn.prepareStatement(sql);
					tData.doBegin();
					// Binds in the same order the SQL was built, so parameter t matches the t-th
					// column.
					for (t = 1; t <= count; t++) {
						n = t;
						field = tData.getItemKey();
						type = tData.getItemType();
						value = tData.getItemValue();
						// Unlisted type names are bound as strings. A null type throws when
						// switched on and is handled as a failure.
						switch (type) {
						case "double":
							pstmt.setDouble(n, tData.getItemValueNum());
							break;
						case "string":
							pstmt.setString(n, tData.getItemValue());
							break;
						case "int":
							pstmt.setInt(n, tData.getItemValueInt());
							break;
						case "byte":
							pstmt.setByte(n, tData.getItemValueByte());
							break;
						case "date":
							pstmt.setDate(n, DB.toDate(tData.getItemValueDate()));
							break;
						case "long":
							pstmt.setLong(n, tData.getItemValueLong());
							break;
						case "text": {
							String valueStr = tData.getItemValue();
							// Text over 3000 chars is bound as an ASCII stream of its
							// utilCommon.CHARSET bytes. If that throws, the error is only logged
							// and the parameter stays unbound.
							if (valueStr.length() > 3000) {
								// 处理数据过长的错误
								try {
									pstmt.setAsciiStream(n, utilCoder.string2stream(valueStr));
								} catch (SQLException e) {
									DCS.log(e.toString());
								}
							} else {
								pstmt.setString(n, valueStr);
							}
							break;
						}
						default:
							pstmt.setString(n, tData.getItemValue());
						}
						tData.doMove();
					}
					re = pstmt.executeUpdate();
					// For inserts, the row count is replaced with currval of the sequence named
					// table_name_seq, read on this same session. If no row comes back, the result
					// is 0.
					if (act == 1) {
						// 序列名为 表名_seq，读取其当前值作为新id
						ResultSet rs = this
								.query(new StringBuilder("select \"").append(table_name).append("_seq\".currval from DUAL").toString());
						int newid = 0;
						if (rs != null && rs.next()) {
							newid = rs.getInt(1);
						}
						re = newid;
					}
				} catch (Exception e) {
					// A failure while binding, executing or reading the id gives -1. The log notes
					// the position, field, type and raw value of the last item reached.
					re = -1;
					DBCommon.log(n + "," + field + "[" + type + "]=" + value);
					super.addBadSQL(sql, e);
				}
			} finally {
				// Records the SQL as executed whether or not it failed.
				super.addQuerySQL(sql);
			}
			// Releases the statement after logging. pstmt may still be null if preparing failed.
			DBCommon.releaser(null, pstmt);
		}
		return re;
	}
}
