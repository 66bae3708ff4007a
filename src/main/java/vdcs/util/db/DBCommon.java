package vdcs.util.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import vdcs.util.VDCSClass;
import vdcs.util.VDCSException;
import vdcs.util.utilCommon;

public class DBCommon
{

	/**
	 * 创建
	 * 
	 * @param type 数据库类型
	 * @return 数据库驱动实例
	 */
	public static iDB getInstance(String type)
	{
		final String namespace = "vdcs.util.db";
		// The class is looked up by name: "vdcs.util.db.utilDBDriver" plus the type passed through
		// utilCommon.upper1. A new driver must live in this package under that name and implement
		// iDB.
		final String classname = "utilDBDriver" + utilCommon.upper1(type);

		return (iDB) VDCSClass.newInstance(namespace + "." + classname);
	}

	/**
	 * 创建
	 * 
	 * @param dbConfig
	 * @return 数据库驱动实例
	 */
	public static iDB getInstance(utilDBConfig dbConfig)
	{
		iDB db = DBCommon.getInstance(dbConfig.type);
		// The returned driver has its config set but is not connected yet.
		db.setConfig(dbConfig);
		return db;
	}

	/**
	 * Released Statement object and ResultSet
	 * 
	 * @param RS
	 * @param pstmt
	 */
	public static void releaser(ResultSet RS, PreparedStatement pstmt)
	{
		// Each close has its own guard, so a failure closing the result set still lets the
		// statement be closed.
		if(RS != null)
		{
			try
			{
				RS.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if(pstmt != null)
		{
			try
			{
				pstmt.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * mysql & oracle 执行错误
	 * 
	 * @param e 错误
	 */
	public static void eDB(Throwable e)
	{
		eDB(e, "");
	}
	public static void eDB(Throwable e, String refer)
	{
		VDCSException.esave("db", e, refer);
	}

	public static void log(String msg)
	{
		VDCSException.save("db", msg);
	}

}
