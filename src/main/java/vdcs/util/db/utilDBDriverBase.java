/*
 * Implements the iDB query and execution operations over the JDBC connection held by utilDBBase.
 * Ad-hoc queries go through query or queryRS, and queryRS's result sets feed utilDBResultSet
 * helpers for scalar, tree and table results, while exec, execi and execBatch run statements on
 * short-lived Statements. prepInsert and prepUpdate build parameterised INSERT and UPDATE text
 * from a utilTree's keys and bind its values. The doParam and setParam methods share one prepared
 * statement in _pstmt, used in order: prepare with doParamPare, bind, then execute, query or
 * batch, then doParamClear. SQLExceptions are caught and recorded with addBadSQL rather than
 * thrown, so callers detect failure from return values such as null, -1 or false.
 */
package vdcs.util.db;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import vdcs.util.DB;
import vdcs.util.utilCommon;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

/**
 * 对DB进行操作
 */
public abstract class utilDBDriverBase extends utilDBBase implements iDB {
	/**
	 * Prefix of a MySQL driver statement's toString text, kept as a field that the MySQL subclass
	 * redeclares.
	 */
	protected String PreparedStatement = "com.mysql.jdbc.PreparedStatement@";

	/**
	 * 销毁时执行！
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * 子类覆盖，在子最后执行super
	 * 销毁
	 */
	@Override
	public void doDestroy() {
		super.doDestroy();
	}

	@Override
	public Connection getConnection() {
		return super.getConnection();
	}

	/**
	 * 开启时执行！
	 */
	@Override
	public void doConnect() {
		// The configuration is created and parsed only on first connect, so a config set before
		// connecting is kept.
		if (dbConfig == null) {
			dbConfig = new utilDBConfig();
			dbConfig.parser();
		}
		super.doConnect();
	}

	/**
	 * 断开
	 */
	@Override
	public void doDisconnect() {
		super.doDisconnect();
	}

	@Override
	public boolean isConnect() {
		return super.isConnect();
	}

	/**
	 * 获取 PreparedStatement
	 * 
	 * @return PreparedStatement
	 */
	@Override
	public PreparedStatement getPreparedStatement() {
		return super.getPreparedStatement();
	}

	/**
	 * 得到查询的SQL队列
	 * 
	 * @return 队列 utilTree
	 */
	@Override
	public utilTree getQuerySQLTree() {
		return super.getQuerySQLTree();
	}

	/**
	 * 获取查询SQL
	 */
	@Override
	public String[] getQuerySQL() {
		return super.getQuerySQL();
	}

	/**
	 * 增加SQL
	 * 
	 * @param sql
	 */
	@Override
	public void addQuerySQL(String sql) {
		super.addQuerySQL(sql);
	}

	/**
	 * sql数
	 * 
	 * @return 计数
	 */
	@Override
	public int getQueryCount() {
		return super.getQueryCount();
	}

	/**
	 * 得到错误的SQL队列
	 * 
	 * @return 队列 utilTree
	 */
	@Override
	public utilTree getBadSQLTree() {
		return super.getBadSQLTree();
	}

	@Override
	public String[] getBadSQL() {
		return super.getBadSQL();
	}

	@Override
	public void addBadSQL(String sql) { 
		super.addBadSQL(sql);
	}

	public void addBadSQL(String sql, SQLException e) {
		super.addBadSQL(sql, e); 
	}

	@Override
	public int getBadCount() {
		return super.getBadCount();
	}

	@Override
	public ResultSet query(String sql) {
		// Reset first so a failed executeQuery returns null rather than the result set left in _rs
		// by an earlier call.
		_rs = null;
		try {
			_rs = _stmt.executeQuery(sql);
		} catch (SQLException e) {
			super.addBadSQL(sql, e); 
		} finally {
			// In finally, so the SQL is logged as run even when it failed and was also added to
			// the bad list.
			addQuerySQL(sql); 
		}
		return _rs;
	}

	/**
	 * 查询结果集
	 *
	 * @param sql 查询的Sql语句
	 * @return ResultSet
	 */
	@Override
	public ResultSet queryRS(String sql) {
		try {
			// Scrollable read-only statement left open, because closing a Statement closes its
			// ResultSet, which is handed to the caller; null comes back on failure.
			Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			return stmt.executeQuery(sql);
		} catch (SQLException e) {
			super.addBadSQL(sql, e); 
		} finally {
			addQuerySQL(sql); 
		}
		return null;
	}

	@Override
	public long queryInt(String sql) {
		// Column indexes are 1-based as in JDBC, so 1 is the first column.
		return queryInt(sql, 1);
	}

	/**
	 * 得到查询的第一个记录列的long结果
	 * 
	 * @param sql
	 * @param col
	 * @return long
	 */
	@Override
	public long queryInt(String sql, int col) {
		return utilDBResultSet.getValueInt(queryRS(sql), col);
	}

	@Override
	public double queryNum(String sql) {
		return queryNum(sql, 1);
	}

	@Override
	public double queryNum(String sql, int col) {
		return utilDBResultSet.getValueNum(queryRS(sql), col);
	}

	/**
	 * Query检索
	 * 
	 * @param sql
	 * @return
	 */
	public String queryValue(String sql) {
		return queryValue(sql, 1);
	}

	/**
	 * Query检索
	 * 
	 * @param sql
	 * @param col
	 * @return
	 */
	public String queryValue(String sql, int col) {
		return utilDBResultSet.getValue(queryRS(sql), col);
	}

	@Override
	public utilTree queryTree(String sql) {
		return queryTree(sql, 0);
	}

	@Override
	public utilTree queryTree(String sql, int row) {
		return utilDBResultSet.getTree(queryRS(sql), row);
	}

	@Override
	public utilTable queryTable(String sql) {
		return utilDBResultSet.getTable(queryRS(sql));
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql 执行的SQL语句
	 * @return 执行SQL语句的执行结果
	 */
	@Override
	public boolean exec(String sql) {
		boolean re = false;
		// Precondition: sql is not null; an empty string is skipped, gives false and is not
		// logged.
		if (!sql.equals("")) {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				stmt.execute(sql);
				// Set once execute returns without exception; execute's own boolean is ignored, so
				// a successful UPDATE also gives true.
				re = true;
			} catch (SQLException e) {
				super.addBadSQL(sql, e); 
			} finally {
				addQuerySQL(sql); 
				// stmt may still be null here if createStatement threw.
				stmtClose(stmt); 
			}
		}
		return re;
	}

	/**
	 * 执行SQL语句
	 *
	 * @param sql 执行的SQL语句
	 * @return 执行SQL语句的执行结果
	 */
	@Override
	public int execi(String sql) {
		// -1 marks empty input or failure, distinct from a successful update of 0 rows.
		int re = -1;
		if (!sql.equals("")) {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				re = stmt.executeUpdate(sql);
			} catch (SQLException e) {
				super.addBadSQL(sql, e);
			} finally {
				addQuerySQL(sql);
				stmtClose(stmt);
			}
		}
		return re;
	}

	@Override
	public boolean execBatch(String sqls) {
		return execBatch(sqls, null);
	}

	@Override
	public boolean execBatch(String sqls, String split) {
		boolean re = false;
		if (!sqls.equals("")) {
			// The separator is "$$$" when none is given; each non-empty piece runs through exec on
			// its own, and no rollback is done here if a later piece fails.
			String[] sqlArray = utilCommon.toSplit(sqls, split == null ? "$$$" : split);
			for (String sql : sqlArray) {
				if (!sql.equals("")) {
					// re is overwritten each time, so the result reflects only the last non-empty
					// statement; an earlier failure shows only in the bad-SQL list.
					re = exec(sql);
				}
			}
		}
		return re;
	}

	@Override
	public long prepInsert(String table_name, utilTree tData) {
		// act 1 selects INSERT; any other act, such as 2 from prepUpdate, selects UPDATE.
		return prepExec(table_name, tData, null, 1);
	}

	/**
	 * 预编译更新
	 * 
	 * @param table_name 表名
	 * @param tData      更新的数据
	 * @param query      SQL
	 * @return
	 */
	@Override
	public long prepUpdate(String table_name, utilTree tData, String query) {
		return prepExec(table_name, tData, query, 2);
	}

	public long prepExec(String table_name, utilTree tData, String query, int act) {
		// Returns -2 when tData is empty (no SQL built or logged), -1 when preparing, binding or
		// executing throws, otherwise the generated key for inserts or the affected-row count for
		// updates.
		int count = tData.getCount();
		long re = 0;
		if (count < 1) {
			re = -2;
		} else {
			String sql = "";
			String fields = "";
			String values = "";
			if (act == 1) {
				// doBegin rewinds the tree cursor before each pass; the SQL-building and binding
				// loops walk keys in the same order, which keeps placeholder n matched to the nth
				// key.
				tData.doBegin();
				for (int t = 1; t <= count; t++) {
					fields += ("," + DB.k(tData.getItemKey()));
					values += (",?");
					tData.doMove();
				}
				// With keys name and age this gives INSERT INTO table (name,age) VALUES (?,?),
				// each name passed through DB.k; substring(1) drops the leading comma.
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
				if (query != null && !query.equals("")) {
					// The condition is appended as text after DB.filterQuery, not bound; with a
					// null or empty query the UPDATE has no WHERE clause and covers every row.
					sql += " WHERE " + DB.filterQuery(query);
				}
			}
			// Captured per parameter so the failure log names the last position, key, type and
			// value being bound.
			String field = "", type = "", value = "";
			try {
				int n = 0, t = 0;
				PreparedStatement pstmt = null;
				try {
					if (act != 1) {
						pstmt = conn.prepareStatement(sql);
					} else {
						// Generated keys are requested only for INSERT, so the new id can be read
						// back.
						pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
					}
					tData.doBegin();
					for (t = 1; t <= count; t++) {
						n = t;
						field = tData.getItemKey();
						type = tData.getItemType();
						value = tData.getItemValue();
						// Each value is bound as a string whatever its item type, leaving
						// conversion to the driver and database.
						pstmt.setString(n, tData.getItemValue());
						tData.doMove();
					}
					re = pstmt.executeUpdate();
					if (act == 1) {
						int newid = 0;
						ResultSet rs = pstmt.getGeneratedKeys();
						// re becomes the first generated key as an int, or 0 when none comes back,
						// so the insert's row count is replaced.
						if (rs != null && rs.next()) {
							newid = rs.getInt(1);
						}
						re = newid;
					}
					pstmt.close();
				} catch (Exception e) {
					re = -1;
					DBCommon.log(n + "," + field + "[" + type + "]=" + value);
					super.addBadSQL(sql, e); 
				}
			} finally {
				// Logged whenever SQL was built, including on failure.
				super.addQuerySQL(sql);
			}
		}
		return re;
	}

	@Override
	public void doParamPare(String sql) {
		try {
			// Replaces _pstmt without closing the earlier one, so doParamClear belongs before
			// re-preparing; on failure _pstmt keeps its previous value.
			_pstmt = conn.prepareStatement(sql);
		} catch (SQLException e) {
			super.addBadSQL(sql, e); 
		}
	}

	@Override
	public void doParamPare(String sql, int resultSetType, int resultSetConcurrency) {
		try {
			_pstmt = conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
		} catch (SQLException e) {
			super.addBadSQL(sql, e); 
		}
	}

	@Override
	public void doParamClear() {
		doCloseParam(null, _pstmt); 
	}

	@Override
	public void setParamString(int index, String value) {
		try {
			// Needs a prior doParamPare and a 1-based index; errors are logged with null SQL
			// because the text is not read here.
			_pstmt.setString(index, value);
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public void setParamInt(int index, int value) {
		try {
			_pstmt.setInt(index, value);
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public void setParamBoolean(int index, boolean value) {
		try {
			_pstmt.setBoolean(index, value);
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public void setParamDate(int index, Date value) {
		try {
			_pstmt.setDate(index, value);
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public void setParamLong(int index, long value) {
		try {
			_pstmt.setLong(index, value);
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public void setParamFloat(int index, float value) {
		try {
			_pstmt.setFloat(index, value);
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public void setParamDouble(int index, double value) {
		try {
			_pstmt.setDouble(index, value);
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public void setParamBytes(int index, byte[] value) {
		try {
			_pstmt.setBytes(index, value);
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public void doParamAddBatch() {
		try {
			// Queues the currently bound values as one batch entry; rebind and call again for each
			// row before doParamExecuteBatch.
			_pstmt.addBatch();
		} catch (SQLException e) {
			super.addBadSQL(null, e); 
		}
	}

	@Override
	public int[] doParamExecuteBatch() {
		// null when nothing was prepared or the batch failed, otherwise JDBC's per-entry update
		// counts.
		int[] reInt = null;
		if (_pstmt != null) {
			try {
				reInt = _pstmt.executeBatch();
			} catch (SQLException e) {
				super.addBadSQL(getParamQuerySQL(), e); 
			}
		}
		return reInt;
	}

	@Override
	public String getParamQuerySQL() {
		String re = "";
		if (_pstmt != null) {
			// Takes the text after the first ": " in the driver's toString; with no ": " indexOf
			// gives -1, so substring(1) drops only the first character. Empty when nothing is
			// prepared.
			re = _pstmt.toString();
			re = re.substring(re.indexOf(": ") + 2, re.length());
		}
		return re;
	}

	@Override
	public double getParamQueryNum() {
		return getParamQueryNum(1);
	}

	/**
	 * 得到查询的第一个记录列的double结果
	 * 
	 * @param col
	 * @return double
	 */
	@Override
	public double getParamQueryNum(int col) {
		// The result set is closed after the value is read, while the prepared statement stays
		// open for reuse.
		ResultSet rs = getParamQuery();
		double reNum = utilDBResultSet.getValueNum(rs, col);
		doCloseParam(rs, null); 
		return reNum;
	}

	@Override
	public long getParamQueryInt() {
		return getParamQueryInt(1);
	}

	/**
	 * 得到查询的第一个记录列的long结果
	 * 
	 * @param col
	 * @return long
	 */
	@Override
	public long getParamQueryInt(int col) {
		ResultSet rs = getParamQuery();
		long reInt = utilDBResultSet.getValueInt(rs, col);
		doCloseParam(rs, null); 
		return reInt;
	}

	@Override
	public ResultSet getParamQuery() {
		if (_pstmt != null) {
			try {
				return _pstmt.executeQuery();
			} catch (SQLException e) {
				super.addBadSQL(getParamQuerySQL(), e); 
			} finally {
				// Logs the statement text from getParamQuerySQL on both success and failure.
				super.addQuerySQL(getParamQuerySQL()); 
			}
		}
		return null;
	}

	@Override
	public int doParamUpdate() {
		int reInt = -1;
		if (_pstmt != null) {
			try {
				reInt = _pstmt.executeUpdate();
			} catch (SQLException e) {
				super.addBadSQL(getParamQuerySQL(), e); 
			} finally {
				super.addQuerySQL(getParamQuerySQL()); 
			}
		}
		return reInt;
	}

	@Override
	public boolean doParamExecute() {
		boolean reTrue = false;
		if (_pstmt != null) {
			try {
				// true means the first result is a ResultSet, read with getParamResultSet; false
				// means an update count, read with getParamUpdateCount.
				reTrue = _pstmt.execute();
			} catch (SQLException e) {
				super.addBadSQL(getParamQuerySQL(), e); 
			} finally {
				super.addQuerySQL(getParamQuerySQL()); 
			}
		}
		return reTrue;
	}

	@Override
	public ResultSet getParamResultSet() {
		ResultSet set = null;
		if (_pstmt != null) {
			try {
				set = _pstmt.getResultSet();
			} catch (SQLException e) {
				super.addBadSQL(null, e); 
			}
		}
		return set;
	}

	@Override
	public int getParamUpdateCount() {
		// 0 is returned when nothing is prepared, matching a zero-row update; JDBC itself gives -1
		// when the current result is a ResultSet or there are no more results.
		int reInt = 0;
		if (_pstmt != null) {
			try {
				reInt = _pstmt.getUpdateCount();
			} catch (SQLException e) {
				super.addBadSQL(null, e); 
			}
		}
		return reInt;
	}

}
