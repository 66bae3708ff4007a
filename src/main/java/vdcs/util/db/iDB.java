/*
 * The contract for a database driver. It covers configuration and the connection lifecycle, logs
 * of executed and failed SQL, and queries returning result sets, numbers, utilTree rows or a
 * utilTable. It also covers single and batch execution, inserts and updates built from a tree, and
 * a prepared-statement flow: doParamPare prepares SQL, setParam* binds values by position, and a
 * query, update, execute or batch call runs it.
 */
package vdcs.util.db;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import vdcs.util.utilTable;
import vdcs.util.utilTree;

/**
 * 数据库驱动接口
 */
public interface iDB {
	void setConfig(utilDBConfig config);
	void destroy();
	void doDestroy();
	Connection getConnection();
	void doConnect();
	void doDisconnect();
	boolean isConnect();
	PreparedStatement getPreparedStatement();

	/**
	 * Logs of executed and failed SQL. The Oracle driver's prepExec records each statement it
	 * builds in the first log and each failure in the second.
	 */
	utilTree getQuerySQLTree();
	String[] getQuerySQL();
	void addQuerySQL(String sql);
	int getQueryCount();
	utilTree getBadSQLTree();
	String[] getBadSQL();
	void addBadSQL(String sql);
	int getBadCount();

	ResultSet query(String sql);
	ResultSet queryRS(String sql);
	long queryInt(String sql);
	long queryInt(String sql, int col);
	double queryNum(String sql);
	double queryNum(String sql, int col);
	utilTree queryTree(String sql);
	utilTree queryTree(String sql, int row);
	utilTable queryTable(String sql);

	boolean exec(String sql);
	int execi(String sql);
	boolean execBatch(String sqls);
	boolean execBatch(String sqls, String separator);
	long prepInsert(String table, utilTree tree);
	long prepUpdate(String table, utilTree tree, String where);

	void doParamPare(String sql);
	void doParamPare(String sql, int type, int concur);
	void doParamClear();
	void setParamString(int i, String v);
	void setParamInt(int i, int v);
	void setParamBoolean(int i, boolean v);
	void setParamDate(int i, Date v);
	void setParamLong(int i, long v);
	void setParamFloat(int i, float v);
	void setParamDouble(int i, double v);
	void setParamBytes(int i, byte[] v);
	void doParamAddBatch();
	int[] doParamExecuteBatch();
	String getParamQuerySQL();
	double getParamQueryNum();
	double getParamQueryNum(int col);
	long getParamQueryInt();
	long getParamQueryInt(int col);
	ResultSet getParamQuery();
	int doParamUpdate();
	boolean doParamExecute();
	ResultSet getParamResultSet();
	int getParamUpdateCount();
}
