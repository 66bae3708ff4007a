/*
 * Reads database settings from a properties source into public fields, fills in type-specific
 * defaults, and builds the JDBC URL. setPropertiesName and setFieldPX must be called before parser
 * to take effect, and getConnectionURL relies on the fields that parser has filled. parser also
 * copies the database type code and identifier quote into static fields of DB, which shape the SQL
 * built elsewhere.
 */
package vdcs.util.db;

import java.util.Properties;

import vdcs.util.DB;
import vdcs.util.io.utilProperty;
import vdcs.util.utilCommon;
import vdcs.util.utilTree;

/**
 * @comment 数据库链接参数
 * 
 * @memo ☆ *.properties的设置方法 ☆
 * 			配置以db.开头, 然后类型,example:
 * 			db.driver=oracle.jdbc.OracleDriver
 * 			db.server=127.0.0.1
 * 			db.port=1521
 * 			db.user=user
 * 			db.password=password
 * 
 * 			或者使用 section,这时: 配置以db.section.开头:
 * 			db.section=oracle
 * 			db.oracle.driver=oracle.jdbc.OracleDriver
 * 			db.oracle.server=127.0.0.1
 * 			db.oracle.port=1521
 * 			db.oracle.user=user
 * 			db.oracle.password=password
 */
public class utilDBConfig
{

	public String pool;
	/**
	 * 数据源名
	 */
	public String datasource;
	/**
	 * 工厂名
	 */
	public String factory;
	/**
	 * true时记录所有运行的sql语句
	 */
	public boolean log_sql;

	/**
	 * 当前选中的db配置
	 */
	public String section;

	/**
	 * 数据库类型
	 */
	public String type;
	/**
	 * 数据库类型编号: 1 mysql, 2 oracle
	 */
	public int typei;
	public String driver;
	public String server;
	public int port;
	/**
	 * 登录名
	 */
	public String user;
	/**
	 * 密码
	 */
	public String password;
	/**
	 * 数据库名
	 */
	public String database;
	public String tablepx;
	public String unicode;
	public String charset;
	public boolean isconvert;
	public String url;
	/**
	 * Used as the zeroDateTimeBehavior parameter of the built MySQL URL.
	 */
	public String zeroDateFormat = "round";

	/**
	 * Resource name loaded by parser() when no Properties object is given.
	 */
	private String _PropertiesName = "database";
	private String _FieldPX = "db.";
	/**
	 * Becomes "section." once a section is read, and is inserted after the field prefix for every
	 * connection key.
	 */
	private String _sections = "";

	/**
	 * Quote for identifiers, switched to a double quote for Oracle. parser never changes SB_VALUE.
	 */
	public String SB_KEY = "`";
	public String SB_VALUE = "'";

	public void setPropertiesName(String strer)
	{
		_PropertiesName = strer;
	}
	public void setFieldPX(String strer)
	{
		_FieldPX = strer;
	}

	public void parser()
	{
		parser((Properties)null);
	}
	public void parser(Properties prop_name)
	{
		utilProperty props;
		if(prop_name == null)
		{
			props = new utilProperty(_PropertiesName);
		}
		else
		{
			props = new utilProperty();
			props.setProperties(prop_name);
		}

		parser(props.toTree());
	}
	public void parser(utilTree treeProp)
	{
		//项目
		this.pool = treeProp.getItem(_FieldPX+"pool");

		this.datasource = treeProp.getItem(_FieldPX+"datasource");
		this.factory = treeProp.getItem(_FieldPX+"factory");
		// Boolean.valueOf is true only for "true" in any letter case; any other value gives false.
		this.log_sql = java.lang.Boolean.valueOf(treeProp.getItem(_FieldPX+"log_sql"));
		//默认数据库
		this.section = treeProp.getItem(_FieldPX+"section");
		// With prefix "db." and section "oracle", the keys read become "db.oracle.type",
		// "db.oracle.driver" and so on. An empty section keeps "db.type".
		if(!this.section.equals(""))
		{
			_sections = this.section+".";
		}
		final String sectionpx = _FieldPX+_sections;

		//当前链接
		this.type = treeProp.getItem(sectionpx+"type");
		this.driver = treeProp.getItem(sectionpx+"driver");
		this.server = treeProp.getItem(sectionpx+"server");
		this.port = utilCommon.toInt(treeProp.getItem(sectionpx+"port"));
		this.user = treeProp.getItem(sectionpx+"user");
		this.password = treeProp.getItem(sectionpx+"password");
		this.database = treeProp.getItem(sectionpx+"database");
		this.tablepx = treeProp.getItem(sectionpx+"tablepx");
		this.unicode = treeProp.getItem(sectionpx+"unicode");
		this.charset = treeProp.getItem(sectionpx+"charset");
		this.isconvert = java.lang.Boolean.valueOf(treeProp.getItem(sectionpx+"isconvert"));
		this.url = treeProp.getItem(sectionpx+"url");

		//验证配置
		switch(this.type)
		{
			case "oracle":
			{
				this.typei = 2;
				this.SB_KEY = "\"";

				if(this.driver.equals("")) this.driver = "oracle.jdbc.OracleDriver";
				if(this.port < 1) this.port = 1521;
			}
			break;
			case "mysql":
			default:
			{
				this.type = "mysql";
				this.typei = 1;
				this.SB_KEY = "`";

				if(this.driver.equals("")) this.driver = "com.mysql.jdbc.Driver";
				if(this.port < 1)	this.port = 3306;
			}
		}
		// DB 的静态 SQL 构造按当前配置的类型与引号
		DB.typei = this.typei;
		DB.SB_KEY = this.SB_KEY;
	}

	public String getConnectionURL()
	{
		String re = this.url;
		if(re.length() < 1)
		{
			if(this.typei == 2)
			{
				re = this.datasource+":"+this.type+":thin:@"+this.server+":"+this.port+":"+this.database;
			}
			else
			{
				re = this.datasource+":"+this.type+"://"+this.server+":"+this.port+"/"+this.database;
				re += "?useUnicode="+this.unicode+"&characterEncoding="+this.charset+"&zeroDateTimeBehavior="+this.zeroDateFormat;
			}
		}
		return re;
	}
	
}
