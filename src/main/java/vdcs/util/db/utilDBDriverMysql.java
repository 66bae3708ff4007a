/*
 * MySQL driver class inheriting every operation, redeclaring only the statement-prefix field.
 */
package vdcs.util.db;

/**
 * 对DB进行操作: mysql
 */
public class utilDBDriverMysql extends utilDBDriverBase {
	protected String PreparedStatement = "com.mysql.jdbc.PreparedStatement@";

}
