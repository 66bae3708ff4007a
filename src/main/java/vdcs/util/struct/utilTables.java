/*
 * A utilTable that fills its arrays from a JDBC ResultSet, swaps or deletes data rows, and writes
 * the rows as an XCML XML string. Row 0 of _aryData holds the field names and rows 1 to _row hold
 * values. _aryField holds each column's name, type name and type code. The swap and delete methods
 * work on 1-based data rows and keep _row equal to the number of data rows.
 */
package vdcs.util.struct;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import vdcs.util.VDCSException;
import vdcs.util.code.utilString;
import vdcs.util.db.DBCommon;
import vdcs.util.utilCode;
import vdcs.util.utilCommon;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

public class utilTables extends utilTable 
{
	
	public void loadResultSet(ResultSet RS) {
		this._isnull = RS == null;
		if (!this._isnull) {
			try {
				ResultSetMetaData rsmd = RS.getMetaData();
				int i = 1;
				int n = 1;
				this._col = rsmd.getColumnCount();
				// The rows are counted by moving to the last one; JDBC throws SQLException here
				// for a forward-only ResultSet.
				RS.last();
				this._row = RS.getRow();
				// One extra row holds the header.
				this._aryData = new String[this._row + 1][this._col];
				this._aryField = new String[3][this._col];
				for (i = 1; i <= this._col; i = i + 1) {
					String field = rsmd.getColumnLabel(i);
					if (this._isIgnoreCase) {
						field = field.toLowerCase();
					}
					this._aryData[0][i - 1] = field;
					this._aryField[0][i - 1] = field;
					this._aryField[1][i - 1] = rsmd.getColumnTypeName(i);
					this._aryField[2][i - 1] = String.valueOf(rsmd
							.getColumnType(i));
				}

				// # 读取数据行
				if (this._row > 0) {				
					String value = "";
					// Moves back to the first row after counting; the call to next at the end of
					// each pass moves on to the next row.
					RS.absolute(1);
					for (n = 1; n <= this._row; n = n + 1) {
						for (i = 1; i <= this._col; i = i + 1) {
							// A null or unreadable DATE value becomes "0000-00-00". Other columns are read as
							// text, a null one as "".
							if (this._aryField[1][i - 1].equals("DATE")) {
								this._aryData[n][i - 1] = "0000-00-00";
								try {
									value = RS.getString(i);
									if (value == null) {
										value = "0000-00-00";
									}
								} catch (SQLException e) {
									value = "0000-00-00";
								}
							} else {
								value = utilString.toString(RS.getString(i));
							}
							this._aryData[n][i - 1] = value;							
						}
						RS.next();
					}
					RS.close();
					// _isEmpty is cleared only when at least one row was read.
					this._isEmpty = false;
				}
			} catch (SQLException e) {
				VDCSException.eError(e);
			} finally {
				DBCommon.releaser(RS, null);
			}
		}
	}
	
	/**
	 * doItemsSwap void 交换两名具下标值
	 * @param row1 
	 * @param row2  
	 */
	public void doItemsSwap(int row1,int row2){
		// The header row 0, rows out of range and swapping a row with itself are all ignored.
		if(row1 >= 1 && row2 >= 1 && row1 <= _row && row2 <= _row && row1 != row2){
			String[] arTmp		= new String[_col];
			int c				= 0;
			for(c=0;c<_col;c++){
				arTmp[c]	= _aryData[row1][c];
			}
			for(c=0;c<_col;c++){
				_aryData[row1][c]	= _aryData[row2][c];
			}
			for(c=0;c<_col;c++){
				_aryData[row2][c]	= arTmp[c];
			}
		}
	}
	
	
	
	/**
	 *doItemsDel void 删除下标值
	 *@param row1 
	 */
	public void doItemsDel(int row1){
		if(row1 >= 1&&row1 <= _row){
			int n						= 0;
			// The clone is shallow, so the kept rows are shared with the new array. With _row 3,
			// deleting row 2 moves rows 0, 1 and 3 into 0, 1 and 2, and _row becomes 2.
			String[][] aryTemp		= _aryData.clone();
			this._aryData				= new String[_row][_col];
			for(int r=0;r<_row + 1;r++){
				if(r != row1){
					for(int c=0;c<_col;c++){
						this._aryData[n][c]	= aryTemp[r][c];
					}
					n++;
				}
			}
			--this._row;
		}
	
	}
	
	/**
	 * toXCMLString String 
	 * @param strCharset 字符集 
	 * @param strModel 模块名
	 * @param strNode 数据集项目节点
	 * @param strField 字段
	 * @param treeConfigAppend 配置参数
	 * @return String 
	 */
	public String toXCMLString(String strCharset, String strModel, String strNode, String strField, utilTree treeConfigAppend){
		// Any null argument takes a default; the field list defaults to this table's own fields.
		if(strCharset == null){
			strCharset = utilCommon.CHARSET_CONFIG;
		}
		if(strModel == null){
			strModel = "data";
		}
		if(strNode == null){
			strNode = "item";
		}
		if(strField == null){
			strField = this.getFields();
		}
		
		String[] arField = strField.split("[,]");
		String re = "<?xml version=\"1.0\" encoding=\"" + strCharset + "\"?>";
		re += utilCommon.NEWLINE + "<xcml version=\"1.0\" model=\"" + strModel + "\">";
			// ### XCML Configure
			re += utilCommon.NEWLINE + "\t" + "<configure>";
			re += utilCommon.NEWLINE + "\t\t" + "<node>" + strNode + "</node>";
			re += utilCommon.NEWLINE + "\t\t" + "<field>" + strField + "</field>";
			re += utilCommon.NEWLINE + "\t" + "</configure>";

			// Moves the cursor to the first item; doItemMove then moves it on once for each row
			// written.
			this.doItemBegin();
			for(int t=0;t<this.getRow();t++){
				re += utilCommon.NEWLINE + "\t" + "<" + strNode + ">";
				
				for(int a=0;a<arField.length;a++){
					String tmpKey = arField[a];
					// Empty names, such as the one in "a,,b", are skipped. Values are escaped with
					// toXMLValue, but tag names are written as given.
					if(tmpKey.length() > 0){
						re += utilCommon.NEWLINE + "\t\t" + "<" + tmpKey + ">" + utilCode.toXMLValue(this.getItemValue(tmpKey)) + "</" + tmpKey + ">";
					}
				}

				re += utilCommon.NEWLINE + "\t" + "</" + strNode + ">";
				this.doItemMove();
			}
			
		return re + utilCommon.NEWLINE + "</xcml>";
	}
	
}
