package vdcs.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import vdcs.util.VDCSException;

/**
 * 类 说明 : 对Excel文档进行的常用读、写方法
 */
public class utilExcel {
	
	/**
	 * @param filePath 文件路径
	 */
	public static void updateExcel(String filePath) {
		// Copies the workbook at filePath to new.xls in the temp folder and replaces the text of
		// cell A1 on the first sheet; the source file is only read. If A1 is not a text cell, the cast throws and
		// the error goes to eUtil.
		try {
			//构建Workbook对象, 只读Workbook对象 直接从本地文件创建Workbook
			Workbook rwb = Workbook.getWorkbook(new File(filePath));
			//创建一个可写入的工作薄(Workbook)对象
			WritableWorkbook wwb = Workbook.createWorkbook(new File(System.getProperty("java.io.tmpdir"), "new.xls"), rwb);
			//读取第一张工作表的第一个单元格
			WritableCell wc = wwb.getSheet(0).getWritableCell(0, 0);
			//获得写入的单元格对象
			Label label = (Label) wc;
			//更新该单元格的内容
			label.setString("The value has been modified");
			//写入工作表
			wwb.write();
			// Nothing reaches the copy before write(). The copy is closed before the source
			// workbook it was built from.
			wwb.close();
			rwb.close();
		} catch (Exception e) {
			VDCSException.eUtil(e, filePath);
		}
	}
	
	/**
	 * @param filePath 文件路径
	 */
	public static void writeExcel(String filePath) {
		try {
			WritableWorkbook wwb = Workbook.createWorkbook(new File(filePath));
			WritableSheet ws = wwb.createSheet("Sheet1", 0);
			// 向工作表中添加数据
			Random rnd = new Random(new Date().getTime());
			// Writes between 0 and 99 random numbers (0 to 999) at random columns and rows 0 to
			// 49, so the sheet may stay empty.
			int forNumber = rnd.nextInt(100);
			for (int i = 0; i < forNumber; i++) {
				ws.addCell(new jxl.write.Number(rnd.nextInt(50), rnd.nextInt(50), rnd.nextInt(1000)));
			}
			// Anchored at column 0, row 1, spanning 2 columns and 5 rows. The image (png/cs.png) is
			// read from the classpath beside this class.
			ws.addImage(new WritableImage(0, 1, 2, 5, utilExcel.class.getResourceAsStream("png/cs.png").readAllBytes()));
			wwb.write();
			wwb.close();
		} catch (Exception e) {
			VDCSException.eUtil(e, filePath);
		}
	}
	
	/**
	 * @param filePath 文件路径
	 */
	public static void readExcel(String filePath) {
		try (InputStream is = new FileInputStream(filePath)) {
			//构建Workbook对象, 只读Workbook对象
			Workbook rwb = Workbook.getWorkbook(is);
			//获取指定工作表
			Sheet st = rwb.getSheet("Sheet1");
			// A workbook with no sheet named Sheet1 ends in the catch.
			int Rows = st.getRows();
			int Cols = st.getColumns();
			//工作表名称
			System.out.println("当前工作表的名字:" + st.getName());
			//总行数
			System.out.println("总行数:" + Rows);
			//总列数
			System.out.println("总列数:" + Cols);
			// The outer loop walks columns, so each printed line holds one column of the sheet.
			for (int i = 0; i < Cols; i++) {
				for (int j = 0; j < Rows; j++) {
					//输出单元格内容
					System.out.print(st.getCell(i, j).getContents() + "\t");
				}
				System.out.print("\n");
			}
			rwb.close();
		} catch (Exception e) {
			VDCSException.eUtil(e, filePath);
		}
	}
	
}
