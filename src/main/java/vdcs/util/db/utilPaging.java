/*
 * Computes paging state for a record list and renders it as a navigation bar from string
 * templates. Settings, database options, language labels and template fragments all live in one
 * key-value tree under the prefixes cfg., db., lang. and tpl.; setters write into it, and getSQL
 * and toString read from it. Callers set list size, total and page, then call doParse, which
 * derives the page count, the last-page size and the row offset that getSQL, toString and toDTML
 * use. toString loads a built-in template on first use if none was set, and toDTML swaps
 * <paging:...> tags in a page string for the rendered bar and the numeric fields.
 */
package vdcs.util.db;

import vdcs.util.DB;
import vdcs.util.VDCSXCML;
import vdcs.util.utilCommon;
import vdcs.util.utilTree;

public class utilPaging extends utilCommon{

	/**
	 * Shared store for every setting and template fragment; doDestroy sets it to null, so no other
	 * method may be called afterwards.
	 */
	private utilTree _tree = null;

	// Paging
	private boolean _round = true;
	private int _listnum = 10;						// 每页显示记录数
	private int _endnum = 10;						// 最后一页显示的记录数
	private long _total = 0;						// 记录总数
	private int _pagenum = 5;						// 非当前页数字显示条数
	/**
	 * Keeps the page as requested, while _page may be reset by doParse; isRounded compares the
	 * two.
	 */
	private int _pagei = -1;						// 输入的当前页码
	private int _page = -1;						// 当前页码
	/**
	 * Stays at its previous value (1 initially) when doParse finds the total no larger than one
	 * page.
	 */
	private int _pagetotal = 1;						// 总页数
	/**
	 * Zero-based offset of the first record on the current page.
	 */
	private int _PageBase = 0;						// 分页基数

	// Template
	private boolean istemplate = false;
	private String _templatePath = "";


	/**constructor**/
	public utilPaging() {

		// init config
		_tree = new utilTree();
		_tree.addItem("cfg.url", "?");
		_tree.addItem("cfg.url_connect", "");
		// Holds the page-link pattern containing {$page}; setConfigURL derives it from cfg.url.
		_tree.addItem("cfg.urls", "?");
		_tree.addItem("cfg.tpl", "default");

		_tree.addItem("db.table", "");
		_tree.addItem("db.id", "id");
		_tree.addItem("db.fields", "*");
		_tree.addItem("db.order", "");

		_tree.addItem("lang.unit", "");
		_tree.addItem("lang.names", "");

	}




	/**free**/
	public void destroy() {
		doDestroy();
	}
	public void doDestroy() {
		_tree.doDestroy();
		_tree=null;
	}

	public utilTree getTree() {
		return _tree;
	}


	/**round**/
	public boolean isRounded() {
		// False only when rounding is off and a positive requested page was replaced by doParse,
		// e.g. a request for page 9 with 3 pages leaves _page at 1.
		boolean re = true;
		if (!_round) {
			if (_pagei > 0 && _pagei != _page) {
				re = false;
			}
		}
		return re;
	}

	public void setRound(String round) {
		// Any value other than "off" leaves the flag unchanged, and round must not be null.
		if (round.equals("off")) {
			_round = false;
		}
	}

	public boolean getRound() {
		return _round;
	}


	/**ListNum**/
	public void setListNum(int num) {
		_listnum = num;
		// doParse overwrites _endnum only when the last page is partial.
		_endnum = num;
	}

	public int getListNum() {
		return _listnum;
	}


	/**getEndNum**/
	public int getEndNum() {
		return _endnum;
	}


	/**Total**/
	public void setTotal(int num) {
		_total = num;
	}

	public long getTotal() {
		return _total;
	}


	/**Page**/
	public void setPage(int num) {
		_pagei = num;
		// doParse may later reset _page while _pagei keeps the requested value.
		_page = num;
	}

	public int getPage() {
		return _page;
	}

	public int getPagei() {
		return _pagei;
	}


	/**PageNum**/
	public void setPageNum(int num) {
		_pagenum = num;
	}

	public int getPageNum() {
		return _pagenum;
	}


	/**PageTotal**/
	public int getPageTotal() {
		return _pagetotal;
	}


	/**getPageBase**/
	public int getPageBase() {
		return _PageBase;
	}


	/**Config**/
	public void setConfig(String key, String value) {
		// Setting "url" here updates cfg.url alone; setConfigURL keeps cfg.urls in step with it.
		_tree.setItem("cfg." + key, value);
	}
	public void setConfigURL(String key, String value) {
		_tree.setItem("cfg.url", value);

		// Appends page={$page} with the right connector unless the placeholder is already present:
		// "" gives "?page={$page}", "list.jsp" gives "list.jsp?page={$page}", "list.jsp?a=1" gives
		// "list.jsp?a=1&page={$page}", and "list.jsp?" gets no extra connector.
		if (value.indexOf("{$page}") < 0) {
			String tmpurlconnect = "";
			if (value.length() < 1) {
				tmpurlconnect = "?";
			}
			else {
				if (value.indexOf("?") < 0) {
					tmpurlconnect = "?";
				}
				else {
					String tmpRight = value.substring(value.length() - 1);
					if (!tmpRight.equals("?") && !tmpRight.equals("&")) {
						tmpurlconnect = "&";
					}
				}
			}

			value += tmpurlconnect + "page={$page}";
		}
		_tree.setItem("cfg.urls", value);
	}

	public String getConfig(String key) {
		return _tree.getItem("cfg." + key);
	}


	/**Lang**/
	public void setLang(String key, String value) {
		_tree.addItem("lang." + key, value);
	}

	public String getLang(String key) {
		return _tree.getItem("lang." + key);
	}


	/**DB**/
	public void setDB(String key, String value) {
		_tree.addItem("db." + key, value);
	}

	public String getDB(String key) {
		return _tree.getItem("db." + key);
	}

	/**
	 * Builds one of three SQL strings, "limit", "count" or "query"; any other type returns "". It
	 * reads _page, so doParse must run first to bring the page into range.
	 */
	public String getSQL(String type) {
		String re = "";

		String tmpdbtable = _tree.getItem("db.table");
		String tmpdbquery = _tree.getItem("db.query");

		switch(type) {
			case "limit":
				{
					//limit
					re = "limit " + ((_page - 1) * _listnum) + "," + _listnum;
				}
				break;

			case "count":
				{
					//count
					re = "select count(*) from " + DB.ki(tmpdbtable);
					// A where clause is added only when db.query is non-empty.
					if (tmpdbquery.length() > 0) re += " where " + DB.filterQuery(tmpdbquery);
				}
				break;

			case "query":
				{
					//query
					if (DB.typei == 2){
						// row_number() based paging
						String tmpdbfield = _tree.getItem("db.fields");
						String tmpdbgroup = _tree.getItem("db.group");
						String tmpdborder = _tree.getItem("db.order");

						// Row numbers are 1-based and inclusive: page 3 with 10 per page selects
						// rows 21 to 30.
						long pt_begin = (_page - 1) * _listnum + 1;
						long pt_end = _page * _listnum;

						String sql_where = "";
						String sql_fields = "";
						String sql_orders = "";
						if (!tmpdbquery.equals("")) {
							sql_where = "where " + DB.filterQuery(tmpdbquery);
						}
						if (!tmpdbgroup.equals("")) {
							sql_where += " group by " + DB.filterGroup(tmpdbgroup);
						}
						sql_fields = DB.filterField(tmpdbfield, "pt.");
						sql_orders = DB.filterOrder(tmpdborder);
						// The inner select numbers the rows in db.order order, and the outer
						// select keeps only the current page's range.
						re = "select pt2.* from(select " + sql_fields + ",row_number() over(order by " + sql_orders + ") as pt_num from " + DB.ki(tmpdbtable) + " pt " + sql_where + ") pt2 where pt_num between " + pt_begin + " and " + pt_end;
					}
					else {
						// limit based paging
						utilTree tParam = _tree.getFilter("db.");
						// Adds offset and count to the db.* settings before they are turned into a
						// select.
						tParam.add("limit", (_page - 1) * _listnum + "," + _listnum);
						re = DB.sqlSelectTree(tmpdbtable, tParam);
					}
				}
				break;

		}

		return re;
	}


	/**Parse**/
	public void doParse() {

		// ListNum, Total, EndNum
		if (_listnum < 1) _listnum = 10;
		// Ceiling division: total 25 with 10 per page gives 25/10 = 2, and 25 > 20, so _endnum
		// becomes 5 and _pagetotal 3. A total of 20 gives 2 pages and leaves _endnum unchanged.
		if (_total > _listnum) {
			_pagetotal = (int)(_total / _listnum);
			if (_total > _pagetotal * _listnum) {
				_endnum = (int)(_total - _pagetotal * _listnum);
				_pagetotal++;
			}
		}

		// Page
		if (_page > _pagetotal || _page < 1) {
			// Pages out of range, including the initial -1 and 0, fall back to 1.
			_page = 1;
		}

		// PageBase
		_PageBase = (_page - 1) * _listnum;
	}


	/**toString**/
	@Override
	public String toString() {
		// With no template path, loadTemplate("") picks the built-in text template; with a path,
		// it loads the "default" file.
		if (!istemplate) loadTemplate("");
		String re = "";

		String tmp = "";
		String tmptplitem = _tree.getItem("tpl.item");
		// cfg.urls is filled into the item fragments once here, so only the page numbers vary in
		// the loop.
		tmptplitem = toDisp(tmptplitem, "urls", _tree.getItem("cfg.urls"));
		String tmptplitems = _tree.getItem("tpl.items");
		tmptplitems = toDisp(tmptplitems, "urls", _tree.getItem("cfg.urls"));

	    // Centres a window of _pagenum numbers on the page. With 5 numbers and 10 pages, page 2
	    // gives pl 0 and pr 4, which shifts to 1..5; page 9 gives 7..11, which clamps to 6..10.
	    int ppp = (_pagenum / 2);						// 数字左右显示位数
		int pl = _page - ppp;
		int pr = _pagenum + pl - 1;
	    if (pl < 1) {
	    	// left
	    	pr = pr - pl + 1;
	    	pl = 1;
	    	if (pr > _pagetotal) pr = _pagetotal;
	    }
	    if (pr > _pagetotal) {
	    	// right
	    	pl = _pagetotal + pl - pr;
	    	pr = _pagetotal;
	    	if (pl < 1) pl = 1;
	    }
	    // first & prev
	    if (_page > 1) {
	    	tmp = _tree.getItem("tpl.first");
			tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
			tmp = toDisp(tmp, "page", 1);
			re += tmp;

	    	tmp = _tree.getItem("tpl.prev");
			tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
			tmp = toDisp(tmp, "page", _page - 1);
			tmp = toDisp(tmp, "pagenow", _page - 1);
			re += tmp;
	    }
	    else {
	    	tmp = _tree.getItem("tpl.firsts");
			tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
			tmp = toDisp(tmp, "page", 1);
			re += tmp;

	    	tmp = _tree.getItem("tpl.prevs");
			tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
			tmp = toDisp(tmp, "page", 1);
			re += tmp;
	    }
		// page
		for (int i = pl; i <= pr; i++ ) {
			// The current page uses the tpl.items fragment, and every other page uses tpl.item.
			if (i == _page) {
				tmp = tmptplitems;												// now page
			}
			else {
				tmp = tmptplitem;
			}
			tmp = toDisp(tmp, "page", i);
			tmp = toDisp(tmp, "pagenow", i);
			re += tmp;
	    }
	    // next & last
	    if (_page == _pagetotal) {
	    	tmp = _tree.getItem("tpl.nexts");
			tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
			tmp = toDisp(tmp, "page", _pagetotal);
			re += tmp;

	    	tmp = _tree.getItem("tpl.lasts");
			tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
			tmp = toDisp(tmp, "page", _pagetotal);
			re += tmp;
	    }
	    else if (_page < _pagetotal) {
	    	tmp = _tree.getItem("tpl.next");
			tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
			tmp = toDisp(tmp, "page", _page + 1);
			tmp = toDisp(tmp, "pagenow", _page + 1);
			re += tmp;

	    	tmp = _tree.getItem("tpl.last");
			tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
			tmp = toDisp(tmp, "page", _pagetotal);
			re += tmp;
	    }


		// frame
		tmp = toDisp(_tree.getItem("tpl.frame"), "items", re);
		tmp = toDisp(tmp, "url", _tree.getItem("cfg.url"));
		tmp = toDisp(tmp, "urls", _tree.getItem("cfg.urls"));
		tmp = toDisp(tmp, "total", _total);
		tmp = toDisp(tmp, "unit", _tree.getItem("lang.unit"));
    	tmp = toDisp(tmp, "names", _tree.getItem("lang.names"));
    	tmp = toDisp(tmp, "page", _page);
    	tmp = toDisp(tmp, "pagetotal", _pagetotal);


		return tmp;
	}


	/**Template**/
	public void loadTemplate(String name) {
		istemplate = true;
		String tmp = "";

		// internal
		if (name.length() < 1 && _templatePath.length() < 1) {
			name = "__text";
		}

		if (name.equals("__table")) {
			tmp += "<table cellspacing=1 cellpadding=4 class=paging>";
			tmp += "<tr>";
			tmp += "<td class=bar>{$total}{$unit}{$names}</td>";
			tmp += "<td class=bar>{$page}/{$pagetotal}</td>";
			tmp += "{$items}";
			tmp += "</tr>";
			tmp += "</table>";
			_tree.addItem("tpl.frame", tmp);

			_tree.addItem("tpl.first", "<td class=td><a href=\"{$url}\">First</a></td>");
			_tree.addItem("tpl.firsts", "");
			_tree.addItem("tpl.prev", "<td class=td><a href=\"{$url}page={$pagenow}\">Previous</a></td>");
    		_tree.addItem("tpl.prevs", "");

    		_tree.addItem("tpl.item", "<td class=td><a href=\"{$url}page={$pagenow}\">{$pagenow}</a></td>");
    		_tree.addItem("tpl.items", "<td class=tds><strong><u>{$pagenow}</u></strong></td>");

			_tree.addItem("tpl.next", "<td class=td><a href=\"{$url}page={$pagenow}\">Next</a></td>");
    		_tree.addItem("tpl.nexts", "");
			_tree.addItem("tpl.last", "<td class=td><a href=\"{$url}page={$pagetotal}\">Last</a></td>");
    		_tree.addItem("tpl.lasts", "");

		}
		else if (name.equals("__text")) {
			_tree.addItem("tpl.frame", "Total: {$total}{$unit}{$names}, {$page}/{$pagetotal}, {$items}");

			_tree.addItem("tpl.first", "<a href=\"{$url}\">First</a> ");
			_tree.addItem("tpl.firsts", "");
			_tree.addItem("tpl.prev", "<a href=\"{$url}page={$pagenow}\">Previous</a> ");
    		_tree.addItem("tpl.prevs", "");

    		_tree.addItem("tpl.item", "<a href=\"{$url}page={$pagenow}\">{$pagenow}</a> ");
    		_tree.addItem("tpl.items", "<strong><u>{$pagenow}</u></strong> ");

			_tree.addItem("tpl.next", "<a href=\"{$url}page={$pagenow}\">Next</a> ");
    		_tree.addItem("tpl.nexts", "");
			_tree.addItem("tpl.last", "<a href=\"{$url}page={$pagetotal}\">Last</a> ");
    		_tree.addItem("tpl.lasts", "");
		}
		// extern
		else {
			// Reads _templatePath + name (or "default") + EXT_CONFIG; setTemplateTree falls back
			// to __text when this yields null.
			String s = name;
			if (name.equals("")) s = "default";
			String tmpFile = _templatePath + s + EXT_CONFIG;
			utilTree tree = VDCSXCML.getFile2Tree(tmpFile);
			setTemplateTree(tree);
		}
	}

	public void setTemplatePath(String path) {
		_templatePath = path;
	}

	public void setTemplateTree(utilTree tree) {
		if(tree==null) {
			loadTemplate("__text");
		}
		else {
			tree.doBegin();
			// Walks the source tree with its cursor, from doBegin through doMove, copying each key
			// and value into _tree.
			for(int i=0;i<tree.getCount();i++) {
				_tree.addItem(tree.getItemKey(), tree.getItemValue());
				tree.doMove();
			}
		}
		istemplate = true;
	}


	/**toShortString**/
	public static String toShortString(int total, int listNum, int len, String templateItem, String template) {
		String re = "";

		// Ceiling division, so listNum must not be zero: total 25 with 10 per page gives 3 pages,
		// and links are made for pages 2 and 3 only. A single page returns "".
		int tmpPageTotal = total / listNum;
		if (total > tmpPageTotal * listNum) {
			tmpPageTotal++;
		}

		if (tmpPageTotal > 1) {
			// Missing placeholders are appended so that page numbers and the link list always
			// appear.
			if (templateItem.indexOf("{$page}") == -1) {
				templateItem += "{$page}";
			}
			if (template.indexOf("{$items}") == -1) {
				template += "{$items}";
			}

			for(int i = 2; i <= tmpPageTotal; i++) {
				re += "<a href=\"" + toDisp(templateItem, "page", i) + "\">" + i + "</a> ";
			}
			re = re.trim();
			re = toDisp(template, "items", re);
		}

		return re;
	}


	/**toDTML**/
	public String toDTML(String re) {
		// The bar is rendered only when a tag is present; the second check skips the numeric
		// replacements once no tags remain.
		if (re.indexOf("<paging:") > -1) re = toReplace(re, "<paging:string>", toString());
		if (re.indexOf("<paging:") > -1) {
			re = toReplace(re, "<paging:listnum>", _listnum);
			re = toReplace(re, "<paging:numend>", _endnum);
			re = toReplace(re, "<paging:total>", _total);
			re = toReplace(re, "<paging:pagenum>", _pagenum);
			re = toReplace(re, "<paging:page>", _page);
			re = toReplace(re, "<paging:pagetotal>", _pagetotal);
			re = toReplace(re, "<paging:pagebase>", _PageBase);
		}
		return re;
	}


}
