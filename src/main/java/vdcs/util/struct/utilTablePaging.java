/*
 * Splits a table into pages. TablePaging creates an instance and runs parser, which copies the
 * table's data and creates the utilPaging. parser then reads "page" and "listnum" from the tree,
 * gives the row count as the total and lets paging do its calculation. getTablei then copies the
 * current page's rows into a new table with the same fields, so parser must run first.
 */
package vdcs.util.struct;

import vdcs.util.db.utilPaging;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

/**
 * 表结构按utilPaging分页，并获得当前分页列表值
 * 
 */
public class utilTablePaging {

	public utilTable table = null;
	public int page = 0;
	public int listnum = 0;
	public utilPaging paging = null;

	/**
	 *@return utilTablePaging 初始化本类
	 **/
	public static utilTablePaging TablePaging(utilTable table,
			utilTree tpParam) {
		// A null parameter is replaced by an empty tree, so parser never gets null.
		utilTree tree = tpParam == null ? new utilTree() : tpParam;

		utilTablePaging tp = new utilTablePaging();
		tp.parser(table, tree);

		return tp;
	}

	/**
	 *@param table 数据
	 *@param tParam(utilTree) 分页配置
	 **/
	public void parser(utilTable table, utilTree tParam) {
		// # 执行
		setTable(table);
		paging_init();
		// ## 取相关值
		page = tParam.getItemInt("page");
		listnum = tParam.getItemInt("listnum");
		// ## 验证
		if (listnum < 1) {
			// setListNum applies the same default, and setPage raises a page below 1 to 1.
			listnum = 10;
		}
		// ## 配置
		setPage(page);
		setListNum(listnum);
		paging.setTotal(this.table.getRow());
		paging.doParse();
	}
	
	/**
	 * 返回当前分页显示的信息
	 * @return utilTable
	 */
	public utilTable getTablei(){
		utilTable tablei = new utilTable(table.isIgnoreCase());
		tablei.setFields(table.getFields());
		// ### 动作 Action
		if (paging.getPage() == paging.getPagei()) {
			int offset = paging.getPageBase();
			int offset_end = paging.getListNum();
			if (offset + offset_end > paging.getTotal()) {
				// Clips the last page. With 25 rows, 10 per page and a page base of 20, offset_end
				// becomes 5.
				offset_end = (int) (paging.getTotal() - offset);
			}
			table.doBegin();
			table.doItemMoved(offset);
			for (int t = 0; t < offset_end; t++) {
				tablei.addItem(table.getItemTree());
				table.doItemMove();
			}
		}
		return tablei;
	}

	/**
	 *@param table 
	 **/
	public void setTable(utilTable table) {
		if (this.table == null) {
			this.table = new utilTable(table.isIgnoreCase());
		}
		// On later calls the same table object is kept, and only its array is replaced.
		this.table.setArray(table.getArray());
	}

	/**
	 *paging_init void 
	 */
	public void paging_init() {
		if (paging == null) {
			paging = new utilPaging();
		}
	}

	/**
	 *paging_reset void 
	 */
	public void paging_reset() {
		if (paging != null) {
			paging.destroy();
			paging = null;
		}
	}
	
	/**
	 *@param page
	 */
	public void setPage(int page){
		int i = page < 1?1:page;
		paging.setPage(i);
	}
	
	/**
	 *@param listnum
	 */
	public void setListNum(int listnum){
		int i = listnum < 1?10:listnum;
		paging.setListNum(i);
	}
}
