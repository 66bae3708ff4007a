/*
 * Checks the vdcs.util.db layer against real databases: MariaDB through the mysql settings, and an
 * in-memory H2 database in Oracle mode through an oracle section. open writes the given text as
 * database.ini in a fresh temporary folder, points DCS.PATH_ROOT there, and lets DBCommon build
 * and connect the driver. insertAndPage, shared by both backends, adds 25 rows with ids 1 to 25,
 * so later queries assert exact counts. The MariaDB tests fail at once without the test.mysql.port
 * property.
 */
package vdcs.util.db;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vdcs.util.DB;
import vdcs.util.DCS;
import vdcs.util.VDCSLog;
import vdcs.util.utilTable;
import vdcs.util.utilTree;
import vdcs.util.struct.utilTablePaging;

/** vdcs.util 数据库: mysql 驱动连 MariaDB (bash test.sh 启动), oracle 驱动连 H2 的 Oracle 模式 */
public class DBTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mysqlOnMariaDB() throws Exception {
		String port = System.getProperty("test.mysql.port");
		assertNotNull("MariaDB port: -Dtest.mysql.port (bash test.sh starts a server)", port);
		// Host, port and database are given as separate keys here, where zeroDateAndDisconnect
		// gives a full db.url instead.
		iDB db = open("db.datasource=jdbc\ndb.type=mysql\ndb.server=127.0.0.1\ndb.port=" + port + "\ndb.database=vdcs\n"
				+ "db.user=" + System.getProperty("test.mysql.user", "vdcs") + "\ndb.password=" + System.getProperty("test.mysql.password", "vdcs")
				+ "\ndb.unicode=true\ndb.charset=utf8\n");
		try {
			db.exec("DROP TABLE IF EXISTS t_order");
			assertTrue(db.exec("CREATE TABLE t_order (id INT AUTO_INCREMENT PRIMARY KEY, orderno VARCHAR(20), status INT)"));
			insertAndPage(db);

			// Parameters are 1-based. Setting status=3 where id<=2 changes rows 1 and 2, hence 2
			// updated rows.
			db.doParamPare(DB.sqlSet("t_order", "status=?", "id<=?"));
			db.setParamInt(1, 3);
			db.setParamInt(2, 2);
			assertEquals(2, db.doParamUpdate());
			// 同一预编译语句查询两次
			db.doParamPare("SELECT COUNT(*) FROM t_order WHERE status=?");
			db.setParamInt(1, 3);
			// After the update, status 3 covers ids 1 and 2 and status 2 covers ids 3 to 5. The
			// same prepared statement, re-run with a new parameter, gives 2 and then 3.
			assertEquals(2, db.getParamQueryInt());
			db.setParamInt(1, 2);
			assertEquals(3, db.getParamQueryInt());
			// Sorted by status descending, then id, the first row is id 1 with status 3, and
			// queryTree reads that first row.
			utilTree tree = db.queryTree(DB.sqlSelect("t_order", "", "id,orderno,status", "", "status desc,id"));
			assertEquals("1", tree.getItem("id"));
			assertEquals("3", tree.getItem("status"));

			// 未给页码时为第 1 页
			utilTablePaging tp = utilTablePaging.TablePaging(db.queryTable(DB.sqlSelect("t_order", "", "id", "", "id")), null);
			utilTable first = tp.getTablei();
			// Ten rows from 25 shows the page size is 10 when none is set.
			assertEquals(10, first.getRow());
			first.doBegin();
			assertEquals("1", first.getItemValue("id"));

			// A failing statement returns false instead of throwing and is recorded as bad SQL.
			assertFalse(db.exec("SELECT * FROM t_missing"));
			String[] bad = { "SELECT * FROM t_missing" };
			assertArrayEquals(bad, db.getBadSQL());
			// A second read returns the same entries, so reading does not clear the record.
			assertArrayEquals(bad, db.getBadSQL());
			String[] sqls = db.getQuerySQL();
			// The recorded text has the parameter values filled in and identifiers quoted with
			// backticks.
			assertTrue(Arrays.asList(sqls).contains("UPDATE `t_order` SET `status`=3 WHERE `id`<=2"));
			assertArrayEquals(sqls, db.getQuerySQL());
		} finally {
			db.destroy();
		}
	}

	@Test
	public void oracleOnH2() throws Exception {
		// db.section=oracle selects the db.oracle.* keys, which name the driver class and URL
		// directly.
		iDB db = open("db.section=oracle\ndb.oracle.type=oracle\ndb.oracle.driver=org.h2.Driver\n"
				+ "db.oracle.url=jdbc:h2:mem:vdcs;MODE=Oracle\ndb.oracle.user=sa\n");
		try {
			assertTrue(db.exec("CREATE SEQUENCE \"t_order_seq\""));
			// Quoted lowercase names stay lowercase in Oracle mode. The sequence default hands out
			// ids 1 to 25, as insertAndPage asserts.
			assertTrue(db.exec("CREATE TABLE \"t_order\" (\"id\" NUMBER DEFAULT \"t_order_seq\".NEXTVAL PRIMARY KEY, \"orderno\" VARCHAR2(20), \"status\" NUMBER)"));
			insertAndPage(db);
			// The trailing 3 limits the select to three rows.
			assertEquals(3, db.queryTable(DB.sqlSelect("t_order", "", "id", "", "", 3)).getRow());

			// 分组分页保留查询条件
			utilPaging paging = new utilPaging();
			paging.setDB("table", "t_order");
			paging.setDB("fields", "status");
			paging.setDB("group", "\"status\"");
			paging.setDB("order", "status");
			paging.setDB("query", "id>?");
			paging.doParse();
			// A scrollable, read-only cursor is asked for on the grouped, filtered query.
			db.doParamPare(paging.getSQL("query"), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			db.setParamInt(1, 5);
			// Rows with id above 5 carry status i%2, only 0 or 1, so grouping leaves two rows.
			assertEquals(2, utilDBResultSet.getTable(db.getParamQuery()).getRow());
		} finally {
			db.destroy();
		}
	}

	/** 如调用者: DCS.PATH_ROOT 下的 database.ini, 由 DBCommon 得到驱动并连接 */
	private iDB open(String ini) throws Exception {
		// A new folder per call keeps tests from sharing one database.ini.
		File root = tmp.newFolder();
		Files.write(new File(root, "database.ini").toPath(), ini.getBytes("UTF-8"));
		DCS.PATH_ROOT = root.getPath() + "/";
		VDCSLog.PATH_LOG = null;
		utilDBConfig config = new utilDBConfig();
		config.parser();
		iDB db = DBCommon.getInstance(config);
		db.doConnect();
		assertTrue(db.isConnect());
		return db;
	}

	/** 25 条记录 (前 5 条 status 2), 每页 10 条的第 3 页 */
	private void insertAndPage(iDB db) {
		for (int i = 1; i <= 25; i++) {
			utilTree row = new utilTree();
			row.addItem("orderno", "洗车" + i);
			// Rows 1 to 5 get status 2. The rest alternate 1 and 0 by id parity.
			row.addItem("status", i <= 5 ? 2 : i % 2);
			// prepInsert must return the new id, equal to the loop counter, so the table has to
			// start empty.
			assertEquals(i, db.prepInsert("t_order", row));
		}
		utilPaging paging = new utilPaging();
		paging.setDB("table", "t_order");
		paging.setDB("order", "id");
		paging.setListNum(10);
		// Total comes from the count query. With 25 rows at 10 per page, page 3 is the last and
		// holds ids 21 to 25, five rows.
		paging.setTotal((int) db.queryInt(paging.getSQL("count")));
		paging.setPage(3);
		paging.doParse();
		utilTable page = db.queryTable(paging.getSQL("query"));
		assertEquals(5, page.getRow());
		page.doBegin();
		assertEquals("21", page.getItemValue("id"));
		assertEquals("洗车21", page.getItemValue("orderno"));
		String links = paging.toString();
		// The links give the total, the current page over the page count, then First, Previous and
		// numbered links. No { may be left in the output.
		assertTrue(links, links.startsWith("Total: 25, 3/3, <a href=\"?\">First</a> <a href=\"?page=2\">Previous</a> <a href=\"?page=1\">1</a>"));
		assertFalse(links, links.contains("{"));
	}

	/** 连接串未设 zeroDateTimeBehavior 时零日期读出报错: 存 0000-00-00; 断开后不再报告已连接 */
	@Test
	public void zeroDateAndDisconnect() throws Exception {
		String port = System.getProperty("test.mysql.port");
		assertNotNull("MariaDB port: -Dtest.mysql.port (bash test.sh starts a server)", port);
		iDB db = open("db.type=mysql\ndb.url=jdbc:mysql://127.0.0.1:" + port + "/vdcs\ndb.user=" + System.getProperty("test.mysql.user", "vdcs")
				+ "\ndb.password=" + System.getProperty("test.mysql.password", "vdcs") + "\n");
		try {
			// An empty sql_mode lets MariaDB accept the zero date on insert.
			assertTrue(db.exec("SET sql_mode=''"));
			db.exec("DROP TABLE IF EXISTS t_zero");
			assertTrue(db.exec("CREATE TABLE t_zero (name VARCHAR(20), d DATE)"));
			assertTrue(db.exec("INSERT INTO t_zero VALUES ('wash', '0000-00-00')"));
			utilTable t = db.queryTable("SELECT name, d FROM t_zero");
			t.doBegin();
			assertEquals("wash", t.getItemValue("name"));
			assertEquals("0000-00-00", t.getItemValue("d"));
			db.doDisconnect();
			// After doDisconnect, isConnect must report false.
			assertFalse(db.isConnect());
		} finally {
			db.destroy();
		}
	}

	/** 语句拼装: q 转义的逗号与等号留在值里, <> 不被拆开, 空关键字不加空括号 */
	@Test
	public void builtSqlKeepsValuesAndOperators() {
		// SB_KEY is static, so the backtick stays set for anything that runs later in this JVM.
		DB.SB_KEY = "`"; // 如 mysql 配置
		assertEquals("UPDATE `t_order` SET `orderno`='A\\,1\\=2',`status`=1 WHERE `id`=1",
				DB.sqlSet("t_order", "orderno=" + DB.q("A,1=2") + ",status=1", "id=1"));
		// The <> operator stays whole in the WHERE clause rather than being split around =.
		assertEquals("SELECT `id` FROM `t_order` WHERE `status`<>1", DB.sqlSelect("t_order", "", "id", "status<>1"));
		assertEquals("status=1", DB.sqlSerachKeyword("status=1", "orderno", " ", "and"));
	}
}
