/*
 * Wraps a parsed DOM document and reads values from it by slash-separated tag paths with an
 * optional @attribute. loadXML or loadFile fills _docXML and _elRoot and records failures in
 * _error_type. doParse then reads the "configure" element to learn the item tag and field list,
 * and doParseItem collects every element with that tag. A 1-based cursor over those items, moved
 * by doItemMove, lets getItem and getItemTree read fields of the current item through getValue,
 * getNodeList and getNodeItem. A load must succeed first, because parsing and lookups dereference
 * _elRoot.
 */
package vdcs.util.xml;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

import vdcs.util.VDCSException;
import vdcs.util.io.utilFile;
import vdcs.util.utilCommon;
import vdcs.util.utilTree;

public class utilXCML {
	
	public Document _docXML = null;			
	public Element _elRoot = null;
	
	public NodeList _nlConfigure = null;	
	public NodeList _nlItem = null;		
	private String _xml_path = "";		
	private String _xml_data = "";	
	
	private String _var_item = "";	
	private String _var_field = "";	
	private int _num_item_length = -1;	// 數值統計目前項目數量
	private int _num_item_now = 0;		// 數值統計目前項目指標
	/**
	 * The load methods set 10, 11, 20, 21 or 22, and only doDestroy resets the value, so a later
	 * successful load still reports the earlier error.
	 */
	private int _error_type = 0;		// 錯誤型態


	public utilXCML() {
		
	}
	
	public utilXCML(String xml) {
		this.loadXML(xml);
	}
	
	
	public void destroy(){
		this.doDestroy();
	}
	/**
	 * Clears the document, lists and cursor but leaves _xml_path, _xml_data and _var_field
	 * untouched.
	 */
	public void doDestroy(){
		_docXML = null;			
		_elRoot = null;			
		_nlConfigure = null;	
		_nlItem = null;	
		_var_item = "";					
		_num_item_length = -1;			
		_num_item_now = 0;				
		_error_type = 0;				
	}
	
	public int getErrorType(){
		return _error_type;
	}
	public boolean isXML(){
		return _error_type <= 0;
	}
	public String getXML(){
		// loadFile sets only the path, so the file text is read here on first request and cached
		// in _xml_data; a non-empty _xml_data is returned as is.
		return _xml_data.equals("") && !_xml_path.equals("") ? 
				_xml_data = utilFile.getFileContent(_xml_path) : _xml_data;
	}	
	public Document getXMLDocument(){
		return _docXML;
	}
	public Node getXMLNode(){
		return null;
	}
	public NodeList getXMLNodelist(){
		return _docXML == null ? null : _docXML.getChildNodes();
	}
	
	/**
	 * 建立不載入外部實體的 DocumentBuilder
	 * @return
	 * @throws ParserConfigurationException
	 */
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// If the parser rejects a feature, a ParserConfigurationException is thrown, and the load
		// methods record it as a load error.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf.newDocumentBuilder();
	}
	
	/************************************
	 * Set
	 ************************************/	
	public void loadXML(String xml) {
	    try{
	    	if(xml == null || xml.equals("")){
	    		_error_type = 10;
	    		
	    	}else{
	    		_xml_data = xml;
		    	StringReader sr = new StringReader(xml);
		    	InputSource is = new InputSource(sr);
		    	DocumentBuilder db = newDocumentBuilder();
		    	_docXML = db.parse(is);
		    	
		    	// normalize merges adjacent text nodes, so the first-child reads in getNodeValue
		    	// and getElementValue see a whole text run.
		    	_docXML.normalize();
		    	
		    	_elRoot = _docXML.getDocumentElement();
	    	}
        }catch (Exception e){
        	// Builder and parse failures end up here as error 11, reported with the input text.
        	_error_type = 11;
    		VDCSException.eWarning(e, xml);
        } 
	}
	
	public void loadFile(String filepath) {
		
		// Error scheme: 20 for a null or empty path, 22 for a builder or parse failure, 21 for any
		// other exception.
		if(filepath == null || filepath.equals("")){
    		_error_type = 20;
    		
    	}else{
    		try{
    			_xml_path = filepath;
	    		
	    		File tmpFile = new File(filepath);
	    		
	    		
	    	    try {
	        		DocumentBuilder db = newDocumentBuilder();
	            	_docXML = db.parse(tmpFile);
	            	
	            	_docXML.normalize();
	            	
	            	_elRoot = _docXML.getDocumentElement();

	        	} catch (Exception e) {
	        		_error_type = 22;
	    			VDCSException.eWarning(e, "DocumentBuilder: " +filepath);
	    		}	
	    		
	    	} catch (Exception e) {
	    		_error_type = 21;
    			VDCSException.eWarning(e, "File: " +filepath);
    		}		
    	}
		
	}		
	
	
    /***********************************************
     * Parse - 選項定義分析
     ***********************************************/
	public void doParse(){
		// Runs only on a clean load; the configure element's node and field entries supply the
		// item tag and its comma-separated field list.
		if(_error_type <= 0){	
			_nlConfigure = _elRoot.getElementsByTagName("configure");
			if(_nlConfigure != null){
				this.doParseItem(this.getConfigure("node"), this.getConfigure("field"));
			}	
				
		}	
	}
	
	public void doParseItem(String item){
		this.doParseItem(item, this.getConfigure("field." +item));
	}
	/**
	 * 選項定義分析, 輸入目標節點，格式化欄位串
	 * @param item
	 * @param fields
	 */
	public void doParseItem(String item, String fields){
		_num_item_length = 0;	//預設是0
		_num_item_now = 0;		//預設是0
		_var_item = item;
		_var_field = fields;
		
		// With an empty item name the count and cursor stay 0 and _nlItem keeps its previous list;
		// otherwise the cursor is set to 1 even if nothing matched.
		if(!_var_item.equals("")){
			_nlItem = _elRoot.getElementsByTagName(item);
			_num_item_length = _nlItem.getLength();
			_num_item_now = 1;			
		}
		
	}
	
	/**
	 * 取得指定名稱的XML節點子項目
	 * @param node 節點名稱
	 * @return
	 */
	public NodeList getRootElements(String node){
		return _elRoot.getElementsByTagName(node);
	}
	
	
    /***********************************************
     * Configure - 選項定義集合
     ***********************************************/
	public String getConfigure(String strer){
		// Searches inside the first configure element, e.g. "node" returns the text of its first
		// node element.
		return this.getValue(_nlConfigure, strer, 1, 1);
	}
	public String getConfigureItem(){
		return _var_item;
	}
	public String getConfigureNode(){
		return _var_item;
	}
	public String getConfigureField(){	
		return _var_field;
	}
	public void setConfigureItem(String strer){ 
		_var_item = strer;
	}
	public void setConfigureField(String strer){ 
		_var_field = strer;
	}
	public utilTree getConfigureTree(){
		utilTree reTree = new utilTree();
		NodeList nl = getConfigureNodelist();
		if(nl != null) {
			// Only element children count.
			for(int i=0; i < nl.getLength(); i++) {
				Node ndBar = nl.item(i);
		        if(ndBar.getNodeType() == Node.ELEMENT_NODE){
		        	reTree.addItem(ndBar.getNodeName(), this.getNodeValue(ndBar));
		        }
			}
			return reTree;
		}
		return reTree;
	}
	public NodeList getConfigureNodelist(){
		return utilXML.getChildNodes(_nlConfigure);
	}	
	
	
    /***********************************************
     * Item - 資料內容集合項目 (參照節點)
     ***********************************************/
	public String getItemKey(){
		return _var_item;
	}	
	public String getItemFields(){
		return _var_field;
	}
	public int getItemInt(String strer){
		return utilCommon.toInt(this.getItem(strer));
	}	
	public double getItemNum(String strer){
		return utilCommon.toNum(this.getItem(strer));
	}	
	public String getItem(String strer){
		// The cursor picks the item in _nlItem and the field name is searched under it, so
		// getItem("name") with the cursor at 2 returns the second item's name text.
		return this.getValue(_nlItem, strer, _num_item_now, 1);
	}	
	
	
	
	public int getItemLength(){
		return _num_item_length;
	}	
	public int getItemCount(){
		return _num_item_length;
	}		
	public int getItemNow(){
		return _num_item_now;
	}	
	public void doItemStart(){
		_num_item_now = 1;
	}		
	public void doItemBegin(){
		_num_item_now = 1;
	}		
	public void doItemMove(){
		this.doItemMove(1);
	}	
	public void doItemMove(int strnum){
		// The cursor never passes the last item, and zero or negative steps are ignored: with 3
		// items and the cursor at 3, doItemMove() leaves it at 3, so a loop must stop when
		// getItemNow() reaches getItemLength().
		if(strnum > 0 && _num_item_now + strnum <= _num_item_length){
			_num_item_now += strnum;
		}
	}	
	public utilTree getItemTree(){
		// The split is on commas with no trimming, so "id, name" looks up " name".
		String[] tmpary = _var_field.split(",");
		utilTree reTree = new utilTree();
		for(int i=0; i < tmpary.length; i++){
			reTree.addItem(tmpary[i], this.getItem(tmpary[i]));
		}
		return reTree;
	}	
	public utilTree getItemNodeTree(){
		utilTree reTree = new utilTree();
		NodeList nl = getItemNodelist();
		if(nl != null) {
			for(int i=0; i < nl.getLength(); i++) {
				Node ndBar = nl.item(i);
		        if(ndBar.getNodeType() == Node.ELEMENT_NODE){
		        	reTree.addItem(ndBar.getNodeName(), this.getNodeValue(ndBar));
		        }
			}
			return reTree;
		}
		return reTree;
	}	
	public Node getItemNode(){
		// Converts the 1-based cursor to a list index; with no items the cursor is 0 and item(-1)
		// gives null.
		return _nlItem.item(_num_item_now -1);
	}	
	public NodeList getItemNodelist(){
		Node nd = _nlItem.item(_num_item_now -1);
		return nd == null ? null : nd.getChildNodes();
	}
	
	
	
	
    /***********************************************
     * Value
     ***********************************************/
	/**
	 * 取得節點值
	 * @param strer 內容 "node@attribute"
	 * @return
	 */
	public String getValue(String strer){
		return getValue(null, strer, 1, 1);
	}
	/**
	 * 取得節點值
	 * @param strer 內容 "node@attribute"
	 * @param strn 選取線性表位置 n
	 * @return
	 */
	public String getValue(String strer, int strn){
		return getValue(null, strer, strn, 1);
	}	
	/**
	 * 取得節點值
	 * @param strer 內容 "node@attribute"
	 * @param strn 選取線性表位置 n
	 * @param stri 選取節點位置
	 * @return
	 */
	public String getValue(String strer, int strn, int stri){
		return getValue(null, strer, strn, stri);
	}
	/**
	 * 取得節點值
	 * @param nodeRoot 根節點
	 * @param strer 內容 "node@attribute"
	 * @param strn 選取線性表位置 n
	 * @param stri 選取節點位置
	 * @return
	 */
	public String getValue(NodeList nodeRoot, String strer, int strn, int stri){
		String re = "";
		
		if(strer.equals("")){
			re = "";
			
		}else{
			String tmppath = strer;
			String tmpatt = "";
			
			// 拆分 node: @attribute
			if(tmppath.indexOf("@") > -1){
				// Splits at the first @: "title@lang" becomes path "title" and attribute "lang",
				// while "title" alone reads the element's text.
				tmpatt = tmppath.substring(tmppath.indexOf("@") + 1, tmppath.length());
				tmppath = tmppath.substring(0, tmppath.indexOf("@"));
			}

			// strn is 1-based and clamped, so 0 or a negative value selects the first entry of
			// nodeRoot.
			if(strn < 1) strn = 1;
			
			Node nd = null;
			if(nodeRoot != null){
				// The chosen entry becomes the search root; with no list, nd stays null and the
				// search starts at the document root.
				nd = nodeRoot.item(strn-1);
			}
			
			Element el = (Element)this.getNodeItem(nd, tmppath, stri);

			if(el != null ){	
				if(!tmpatt.equals("")){
					re = el.getAttribute(tmpatt);
					if(re == null) re = "";
                    
				}else{
					re = this.getElementValue(el);	
					
				}	
			}
		} // END if
		
		re = re == null ? "" : re;
		
		return re;
	}	
	
	
    /***********************************************
     * Node
     ***********************************************/
	/**
	 * 取得指定名稱的XML節點清單
	 * @param path 搜尋節點路徑
	 * @return
	 */
	public NodeList getNodeList(String path){
		return getNodeList(null,path);
	}
	/**
	 * 取得指定名稱的XML節點清單
	 * @param nodeRoot 指定根節點
	 * @param path 搜尋節點路徑
	 * @return
	 */
	public NodeList getNodeList(Node nodeRoot, String path){
		NodeList reNodel = null;
		Element el = (Element)(nodeRoot==null ? _elRoot : nodeRoot);
		
		// An empty or null path returns every child node of the root, text and whitespace nodes
		// included.
		if(path == null || path.equals("")){
			// 傳回 nodelist 的所有節點, if path == false
    		reNodel = el.getChildNodes();
    		
		}else{
			// Each segment but the last picks the first descendant element with that tag and makes
			// it the new root, and the last segment returns every match under it. E.g. "a/b/c"
			// finds the first a, then the first b inside it, then all c inside that b; if a step
			// finds nothing, null is returned.
			String[] patha = path.split("/");
			int d = patha.length - 1;
	          
			if(el != null){
				for (int i = 0; i < d; i++) {
	                reNodel = (NodeList)el.getElementsByTagName(patha[i]).item(0);
	                if (reNodel != null){
	                	el = (Element)reNodel;
	                }else{
	                	break;
	                }
	            }
	        }
			
			// d == 0 is the one-segment case, where the loop never ran and reNodel is still null.
			if(reNodel != null || d == 0){
				 reNodel = el == null ? null : el.getElementsByTagName(patha[d]);
	        }
			
			
		}	
		return reNodel;		
		
	}	
	
	/**
	 * 取得指定名稱的 XML 節點清單, 並回傳線形表子項目 node
	 * @param path 搜尋節點路徑
	 * @param n 指定線性表子項目
	 * @return
	 */
	public NodeList getNodeList(String path, int n){
		return getNodeList(null,path, n);
	}	
	/**
	 * 取得指定名稱的 XML 節點清單, 並回傳線形表子項目 node
	 * @param nodeRoot 指定根節點
	 * @param path 搜尋節點路徑
	 * @param n 指定線性表子項目
	 * @return
	 */
	public NodeList getNodeList(Node nodeRoot, String path, int n){
		NodeList list = null;
		NodeList nodel = getNodeList(nodeRoot, path);
		Node node = null;
		if(nodel != null){
			// n is 1-based; the result is the child list of the nth match, or null if there is no
			// nth match.
			node= nodel.item(n-1);
		}
		if(node != null) list = node.getChildNodes();
		return list;
	}	
	
	
	/**
	 * 搜尋指定名稱的XML節點
	 * @param path 搜尋節點路徑
	 * @return
	 */
	public Node getNodeItem(String path){
		return getNodeItem(null, path, 1);
	}	
	/**
	 * 搜尋指定線性表子項目 node 
	 * @param path 搜尋節點路徑
	 * @param n 指定線性表子項目 node
	 * @return
	 */
	public Node getNodeItem(String path, int n){
		return getNodeItem(null, path, n);
	}	
	/**
	 * 搜尋指定線性表子項目 node 
	 * @param nodeRoot 指定根節點
	 * @param path 搜尋節點路徑
	 * @param n 指定線性表子項目
	 * @return
	 */
	public Node getNodeItem(Node nodeRoot, String path, int n){
		NodeList nodel = getNodeList(nodeRoot, path);
		return nodel != null ? nodel.item(n-1) : null;
	}	

	
	/**
	 * 取得節點的線性表子項目 node 數量
	 * @param nodei 節點
	 * @return
	 */
	public int getNodeLength(Node nodei) {
		// Counts every child node, text and whitespace included.
		NodeList nodel = nodei != null ? nodei.getChildNodes() : null;
		return nodel != null ? nodel.getLength() : 0;
	}		
	
	/**
	 * 搜尋指定名稱的 XML 子節點， 並傳回 Node Tree
	 * @param path 搜尋節點路徑
	 * @return
	 */
	public utilTree getNodeTree(String path){
		return getNodeTree(null, path, 1);
	}	
	
	/**
	 * 搜尋指定線性表位置之節點， 並傳回 Node Tree
	 * @param path 搜尋節點路徑
	 * @param n 指定線性表子項目
	 * @return
	 */
	public utilTree getNodeTree(String path, int n){
		return getNodeTree(null, path, n);
	}

	/**
	 * 搜尋指定線性表位置之節點， 並傳回 Node Tree
	 * @param nodeRoot 指定根節點
	 * @param path 搜尋節點路徑
	 * @return
	 */	
	public utilTree getNodeTree(Node nodeRoot, String path){
		return getNodeTree(nodeRoot, path, 1);
	}		
	
	/**
	 * 搜尋指定線性表位置之節點， 並傳回 Node Tree
	 * @param nodeRoot 指定根節點
	 * @param path 搜尋節點路徑
	 * @param n 指定線性表子項目
	 * @return
	 */
	public utilTree getNodeTree(Node nodeRoot, String path, int n){
		NodeList nodel = getNodeList(nodeRoot, path, n);
		return utilXML.getNodeTree(nodel);
	}	
	
	
	
	
	
    /***********************************************
     * NodeValue
     ***********************************************/	
    /**
     * 取得 Node 值
     * @param nodei
     * @return String
     */
	public String getNodeValue(Node nodei){
		String re = "";
		if(nodei != null){
			// Only the first child is read, so mixed content returns just its leading text; a
			// CDATA section also passes, since it is a Text node.
			Text txt = (Text)nodei.getFirstChild();
			if(txt != null){
				re = txt.getNodeValue().toString();
			}
		}
		return re;
	}
	/**
	 * 取得Element值, 某些 xml 元素有換行符號
	 * getFirstChild 的 nodeValue 取出有換行符號
	 * @param el
	 * @return
	 */
	public String getElementValue(Element el){
		String re = "";
		if(el != null){
			Text txt = (Text)el.getFirstChild();
			if(txt != null){
				re = txt.getNodeValue().toString(); // 有換行符號
			}
		}
		re = re == null ? "" : re;
		return re;
	}		
	
}
