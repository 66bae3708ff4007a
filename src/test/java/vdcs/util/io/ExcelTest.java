/*
 * Checks utilExcel with jxl in a temporary folder. writeExcel must produce a Sheet1 holding one
 * image. readExcel must print every column's cells in the layout rebuilt here, then let go of the
 * file. updateExcel must write a copy, new.xls in the system temp folder, with A1 replaced.
 */
package vdcs.util.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

public class ExcelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sheetWrittenAndReadBack() throws Exception {
		String path = new File(tmp.getRoot(), "a.xls").getPath();
		utilExcel.writeExcel(path);
		Workbook wb = Workbook.getWorkbook(new File(path));
		Sheet st = wb.getSheet("Sheet1");
		assertEquals(1, st.getNumberOfImages());
		// The expected text mirrors readExcel's output: a column-count line, then one line per
		// column with its cells separated by tabs.
		StringBuilder cells = new StringBuilder("总列数:" + st.getColumns() + System.lineSeparator());
		for (int i = 0; i < st.getColumns(); i++) {
			for (int j = 0; j < st.getRows(); j++) cells.append(st.getCell(i, j).getContents()).append("\t");
			cells.append("\n");
		}
		wb.close();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// readExcel prints instead of returning, so stdout is captured as UTF-8 and restored in
		// finally.
		System.setOut(new PrintStream(printed, true, "utf-8"));
		try {
			utilExcel.readExcel(path);
		} finally {
			System.setOut(out);
		}
		// endsWith allows other output to come before the cell dump.
		assertTrue(printed.toString("utf-8").endsWith(cells.toString()));
		// readExcel 读完后不再占用文件
		for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(new File(path).getCanonicalPath(), fd.getCanonicalPath());

		// updateExcel: 副本写到临时目录的 new.xls, A1 改写
		WritableWorkbook w = Workbook.createWorkbook(new File(path));
		w.createSheet("Sheet1", 0).addCell(new Label(0, 0, "原值"));
		w.write();
		w.close();
		File copy = new File(System.getProperty("java.io.tmpdir"), "new.xls");
		// Any old copy is removed so the file read next must have been written by this updateExcel
		// call.
		copy.delete();
		utilExcel.updateExcel(path);
		Workbook updated = Workbook.getWorkbook(copy);
		assertEquals("The value has been modified", updated.getSheet(0).getCell(0, 0).getContents());
		updated.close();
		copy.delete();
	}
}
