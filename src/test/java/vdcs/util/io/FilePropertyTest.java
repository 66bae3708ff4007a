/*
 * Points DCS.PATH_ROOT at a temporary folder and checks that utilFile creates, appends and reads
 * text, that utilProperty reads, defaults, sets and saves .ini keys, and that VDCSLog appends to
 * log/{name}.log. The old root is restored and VDCSLog.PATH_LOG cleared in finally, because both
 * are static.
 */
package vdcs.util.io;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vdcs.util.DCS;
import vdcs.util.VDCSLog;

public class FilePropertyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileAndPropertyWrittenAndReadBack() throws Exception {
		String root = DCS.PATH_ROOT;
		DCS.PATH_ROOT = tmp.getRoot().getPath() + "/";
		try {
			String path = DCS.PATH_ROOT + "note.txt";
			assertTrue(utilFile.doFileCreate(path, "第一行\n"));
			assertTrue(utilFile.doFileAppend(path, "追加，中文"));
			// The expected text has CRLF after each line, the appended one included, though the
			// second write passed no newline.
			assertEquals("第一行\r\n追加，中文\r\n", utilFile.getFileContent(path));

			assertTrue(utilFile.doFileCreate(DCS.PATH_ROOT + "database.ini", "db.host = 127.0.0.1\n"));
			utilProperty prop = new utilProperty("database");
			assertEquals("127.0.0.1", prop.getValue("db.host"));
			assertEquals("3306", prop.getNodeValue("db.port", "3306"));
			prop.setValue("db.name", "fenlelin");
			assertEquals("fenlelin", prop.getValue("db.name"));
			// A fresh instance named with the .ini extension expects setValue to have already
			// saved the key to the file.
			assertEquals("fenlelin", new utilProperty("database.ini").toTree().getItem("db.name"));
			// 给定的属性用于有文件的实例; 路径中有空格也能读到
			java.util.Properties given = new java.util.Properties();
			given.setProperty("db.host", "10.0.0.2");
			prop.setProperties(given);
			assertEquals("10.0.0.2", prop.getValue("db.host"));
			assertTrue(utilFile.doFileCreate(DCS.PATH_ROOT + "my db.ini", "db.user = app\n"));
			assertEquals("app", new utilProperty("my db").getValue("db.user"));

			// VDCSLog: 追加到 PATH_ROOT/log/{文件名}.log
			VDCSLog.PATH_LOG = null;
			new File(tmp.getRoot(), "log").mkdir();
			VDCSLog.logFile("svc", "日志：一行");
			assertTrue(utilFile.getFileContent(DCS.PATH_ROOT + "log/svc.log").contains("[note]\t日志：一行"));
		} finally {
			DCS.PATH_ROOT = root;
			VDCSLog.PATH_LOG = null;
		}
	}
}
