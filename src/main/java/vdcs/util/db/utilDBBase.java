/*
 * Holds one JDBC connection for a configured database, together with the shared Statement,
 * PreparedStatement and ResultSet fields and two in-memory lists: SQL that was run and SQL that
 * failed. The expected order is setConfig, then doConnect, which builds a connection from dbConfig
 * and then calls reConnect to open the working Statement and mark the object connected. destroy
 * releases the statements and result set and then disconnects. Database errors are passed to
 * DBCommon.eDB instead of being thrown, so callers must check for null connections and the
 * connected flag themselves. The static helpers close JDBC objects one by one, so each failure is
 * reported on its own.
 */
package vdcs.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import vdcs.util.DB;
import vdcs.util.VDCSException;
import vdcs.util.utilCode;
import vdcs.util.utilTree;

public class utilDBBase extends DB
{
  //----------------------------------------
  //-- 变量
  //----------------------------------------

  public Connection conn = null; //数据库连接

  protected ResultSet _rs = null; //数据库结果集
  protected Statement _stmt = null;
  protected PreparedStatement _pstmt = null;
  protected boolean _isconnect = false;


	protected utilTree _treeQuerySQL = null;
	protected utilTree _treeBadSQL = null;

  //----------------------------------------
  //-- 构造
  //----------------------------------------

	public utilDBBase()
	{
	}

  //----------------------------------------
  //-- 关闭系统中的对象
  //----------------------------------------

	/**
	 * 销毁
	 */
	public void destroy()
	{
		doDestroy();
	}
  /**
   * The result set, the plain statement and the prepared statement are closed in that order, and
   * each field is set to null. If one close throws, the rest of the try block is skipped, but
   * doDisconnect still runs because it comes after the catch.
   */
  public void doDestroy()
  {
		try
    {
      if(_rs != null)
      {
        _rs.close();
        _rs = null;
      }
      if(_stmt != null)
      {
        _stmt.close();
        _stmt = null;
      }
      if(_pstmt != null)
      {
        _pstmt.close();
        _pstmt = null;
      }
    }
    catch (SQLException e)
    {
      DBCommon.eDB(e, "destroy");
    }
    doDisconnect();
  }

  //----------------------------------------
  //-- 数据库连接类
  //----------------------------------------

	/**
	 * 连接数据库，配置类型
	 */
	public utilDBConfig dbConfig;
	/**
	 * 设置连接，配置类型
	 * 
	 * @param tConfig
	 */
	public void setConfig(utilDBConfig tConfig)
	{
		dbConfig = tConfig;
	}

	/**
	 * 创建数据库连接
	 * 
	 * @return 连接
	 */
	public Connection getConnection()
	{
		// setConfig must be called first, because every argument is read from dbConfig, and the
		// URL comes from utilDBConfig.getConnectionURL.
		return getConnection(	dbConfig.pool,
													dbConfig.driver,
													dbConfig.getConnectionURL(),
													dbConfig.user,
													dbConfig.password,
													dbConfig.database,
													dbConfig.isconvert
												);
	}
	/**
	 * The driver is loaded by class name and the connection is opened through DriverManager. Any
	 * exception is reported through VDCSException.eError with the URL, and null is returned.
	 */
	public static Connection getConnection(
																					String pool,
																					String driver,
																					String connectionURL,
																					String user,
																					String password,
																					String database,
																					boolean isConvert
																				)
  {
    Connection conn = null;
    try
    {
      // Loading the driver class lets it register with DriverManager before getConnection asks for
      // a matching driver.
      Class.forName(driver).newInstance();
      conn = DriverManager.getConnection(connectionURL, user, password); //创建数据库连接
    }
    catch(Exception e)
    {
      VDCSException.eError(e, "DB: "+connectionURL);
    }
    return conn;
  }
  //连接后选择数据库
  public void doSelectDataBase(String database)
  {
		try
    {
			// Switches the catalog on the open connection, so doConnect must have succeeded first.
			conn.setCatalog(database);
		}
		catch(Exception e)
    {
			DBCommon.eDB(e, "SelectDataBase="+database);
		}
  }

  /**
   * 连接
   */
	public void doConnect()
  {
    conn = getConnection();
    // reConnect runs only when a connection came back, so after a failed connect _isconnect stays
    // false.
    if(conn != null) reConnect();
  }
  /**
   * 重新连接
   */
	public void reConnect()
  {
    try
    {
      // Any earlier Statement is closed first, so repeated reConnect calls do not leave open
      // statements behind.
      if(_stmt != null)
      {
        _stmt.close();
        _stmt = null;
      }
      _stmt = conn.createStatement();
    }
    catch(SQLException e)
    {
      DBCommon.eDB(e, "reconnect");
    }
    // The flag is set even if createStatement threw, so isConnect reflects the open connection and
    // not whether _stmt is usable.
    _isconnect = true;
  }
  /**
   * 断开连接
   */
	public void doDisconnect()
  {
    // Resources are closed only when the object is flagged as connected. conn is always cleared
    // afterwards.
    if(_isconnect)
    {
      try
      {
        if(_stmt != null) _stmt.close();
				if(conn != null) conn.close();
      }
      catch(SQLException e)
      {
        DBCommon.eDB(e, "disconnect");
      }
      _stmt = null;
      _isconnect = false;
    }
    conn = null;
  }
	public boolean isConnect()
  {
    return _isconnect;
  }

  //----------------------------------------
  //-- SQL
  //----------------------------------------

	/**
	 * Statement
	 */
	public Statement getStatement()
  {
    return _stmt;
  }
  /**
   * PreparedStatement
   */
	public PreparedStatement getPreparedStatement()
  {
    return _pstmt;
  }

	public utilTree getQuerySQLTree()
  {
    return _treeQuerySQL;
  }
  /**
   * 查询SQL
   */
	public String[] getQuerySQL()
  {
    String[] rea = null;
    // Returns null, not an empty array, when nothing has been recorded. Otherwise it rewinds the
    // tree with doBegin and copies values in insertion order while stepping with doMove.
    if(_treeQuerySQL != null && _treeQuerySQL.getCount() > 0)
    {
      rea = new String[_treeQuerySQL.getCount()];
      _treeQuerySQL.doBegin();
      for(int i = 0; i < _treeQuerySQL.getCount(); i++)
      {
        rea[i] = _treeQuerySQL.getItemValue();
        _treeQuerySQL.doMove();
      }
      return rea;
    }
    return rea;
  }
  /**
   * 添加查询SQL
   * @param sql
   */
	public void addQuerySQL(String sql)
  {
    // The tree is created on first use. dbConfig must be set, because log_sql is read from it, and
    // only the first 1000 characters are logged.
    if(_treeQuerySQL == null) _treeQuerySQL = new utilTree();
		if(dbConfig.log_sql)
		{
			DB.log(utilCode.toCut(sql, 1000));
		}
    // Keys are one-based running counts: the first SQL is stored under "1", the second under "2".
    _treeQuerySQL.addItem(String.valueOf(_treeQuerySQL.getCount()+1), sql);
  }
  /**
   * 查询SQL数量
   */
	public int getQueryCount()
  {
    return _treeQuerySQL == null ? 0 : _treeQuerySQL.getCount();
  }

  public utilTree getBadSQLTree()
  {
    return _treeBadSQL;
  }
  /**
   * 错误 SQL
   */
	public String[] getBadSQL()
  {
    String[] rea = null;
    if(_treeBadSQL != null && _treeBadSQL.getCount() > 0)
    {
      rea = new String[_treeBadSQL.getCount()];
      _treeBadSQL.doBegin();
      for(int i = 0; i < _treeBadSQL.getCount(); i++)
      {
        rea[i] = _treeBadSQL.getItemValue();
        _treeBadSQL.doMove();
      }
      return rea;
    }
    return rea;
  }

	public void addBadSQL(String sql)
  {
		addBadSQL(sql, null);
  }
  /**
   * 错误SQL
   * 
   * @param sql
   * @param e 错误
   */
	public void addBadSQL(String sql, final Exception e)
  {
    // The tree is created even when sql is null. In that case only the exception is reported, and
    // its reference is null, not "SQL: ...".
    if(_treeBadSQL == null) _treeBadSQL = new utilTree();
    if(sql != null)
    {
			DB.logFile("bad", "sql", utilCode.toCut(sql, 1000));
			_treeBadSQL.addItem(String.valueOf(_treeBadSQL.getCount() + 1), sql);
    }
    if(e != null)
    {
			DBCommon.eDB(e, sql == null ? null : "SQL: "+sql);
    }
  }
	/**
	 * 错误SQL数量
	 */
	public int getBadCount()
  {
    return _treeBadSQL == null ? 0 : _treeBadSQL.getCount();
  }

  // Static methods: 关闭

  /**
   * 关闭记录集和Statement
   * 
   * @param stmt Statement
   * @param rs
   */
	public static void resClose(Statement stmt, ResultSet rs)
  {
		// The result set is closed before its statement. Each close reports its own failure, so a
		// failing rsClose does not stop stmtClose.
		rsClose(rs);
		stmtClose(stmt);
  }
	/**
	 * 关闭记录集
	 * @param rs
	 */
	public static void rsClose(ResultSet rs)
	{
		if(rs != null)
	  {
	    try
	    {
	      rs.close();
	    }
	    catch (Exception e)
	    {
	      DBCommon.eDB(e, "rsClose");
	    }
	  }
	}
	/**
	 * 关闭 Statement
	 * @param stmt
	 */
	public static void stmtClose(Statement stmt)
	{
		if(stmt != null)
	  {
	    try
	    {
	      stmt.close();
	    }
	    catch (Exception e)
	    {
	      DBCommon.eDB(e, "stmtClose");
	    }
	  }
	}
  /**
   * 关闭 所有必读内容
   * 
   * @param pstmt PreparedStatement
   */
	public static void doCloseParam(ResultSet rs, PreparedStatement pstmt)
  {
    // The cast selects the Statement overload; without it, the call would resolve to this method
    // and recurse.
    doCloseParam(rs, (Statement)pstmt);
  }
	public static void doCloseParam(ResultSet rs, Statement stmt)
  {
    if(rs != null)
    {
      try
      {
        rs.close();
      }
      catch (Exception e)
      {
        DBCommon.eDB(e, "CloseParam.rs");
      }
    }
    if(stmt != null)
    {
      try
      {
        stmt.close();
      }
      catch (Exception e)
      {
        DBCommon.eDB(e, "CloseParam.ps");
      }
    }
  }
  /**
   * 关闭 所有必读内容
   * 
   * @param strrs ResultSet
   * @param strstmt Statement
   * @param strpstmt PreparedStatement
   * @param strconn Connection
   */
	public static void doClose(ResultSet strrs,
                             Statement strstmt,
                             PreparedStatement strpstmt,
                             Connection strconn)
  {
    // Closes in dependency order: result set, statements, then connection. Each step has its own
    // try, so one failure does not skip the later closes.
    if(strrs != null)
    {
      try
      {
        strrs.close();
      }
      catch (Exception e)
      {
        DBCommon.eDB(e, "Close.rs");
      }
    }
    if(strstmt != null)
    {
      try
      {
        strstmt.close();
      }
      catch (Exception e)
      {
        DBCommon.eDB(e, "Close.s");
      }
    }
    if(strpstmt != null)
    {
      try
      {
        strpstmt.close();
      }
      catch (Exception e)
      {
        DBCommon.eDB(e, "Close.ps");
      }
    }
    if(strconn != null)
    {
      try
      {
        strconn.close();
      }
      catch (Exception e)
      {
        DBCommon.eDB(e, "Close.conn");
      }
    }
  }
}
