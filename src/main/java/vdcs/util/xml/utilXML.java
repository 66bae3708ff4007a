/*
 * Static helpers flatten DOM node lists into key-value utilTree objects and utilTable rows.
 * simpleTree parses a string through utilXCML and flattens the root element's children.
 * getNodeTable applies getNodeTree to the children of each node in a list, one row per node.
 */
package vdcs.util.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vdcs.util.DCS;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

public class utilXML {
	 
	/**
	 * xml轉成Tree
	 * @param xml 
	 * @return
	 */
	public static utilTree simpleTree(String xml) {
		return utilXML.simpleTree(xml, "xml");
	}
	
	/**
	 * xml轉成Tree
	 * @param xml 字串轉成 xml
	 * @param rootnode 指定根節點
	 * @return
	 */
	public static utilTree simpleTree(String xml, String rootnode){
		utilTree tree = new utilTree(true);
		
		utilXCML oxcml = new utilXCML(xml);
		if(oxcml.isXML()) {
			
			NodeList nodel = oxcml.getNodeList("");
			
			tree = getNodeTree(nodel);
		}
		return tree;
	}
	
	
	/**
	 * 指定節點(索引0)，列出所有子節點線性表
	 * @param nodel
	 * @return
	 */
	public static NodeList getChildNodes(NodeList nodel){
		// Index 0 here, unlike the 1-based positions in utilXCML, selects the first node.
		return getChildNodes(nodel, 0);
	}
	
	
	/**
	 * 指定節點，列出所有子節點線性表
	 * @param nodel
	 * @param n: 索引
	 * @return
	 */
	public static NodeList getChildNodes(NodeList nodel, int n){
		NodeList list = null;
		
		if(nodel != null){
			Node nd = nodel.item(n);
			if(nd != null){
				list = nd.getChildNodes();
			}
		}
		
		return list;
	}
	
	

	
	/**
	 * XML節點物件轉成Tree子項目
	 * @param nodel: XML節點線性表
	 * @return utilTree物件
	 */
	public static utilTree getNodeTree(NodeList nodel) {
		return getNodeTree(nodel, false);
	}
	/**
	 * XML節點物件轉成Tree子項目
	 * @param nodel: XML節點線性表
	 * @param islog: 是否開啟Debug錯誤訊息
	 * @return utilTree物件
	 */	
	public static utilTree getNodeTree(NodeList nodel, boolean islog) {

		utilTree tree = new utilTree(true);

		if (nodel != null) {
			if(islog) DCS.log(nodel.getLength());  
			
			for(int i=0; i < nodel.getLength(); i++){
				
		        Node nodei = nodel.item(i);
		        
		        // 略過有多個子節點的項目
		        if(nodei.getChildNodes().getLength() > 1){
		        	continue;
		        }
		        
		        String name = nodei.getNodeName();
        		if(islog) DCS.log(i+ "," +nodei.getNodeName() +",type=" +nodei.getNodeType() +",length=" + nodei.getChildNodes().getLength());
		        // Only elements are kept: an empty element maps to "", a first child of text or
		        // CDATA gives its value, and an element whose single child is another element is
		        // left out.
		        if(nodei.getNodeType() == Node.ELEMENT_NODE){
		        	Node node1 = nodei.getFirstChild();
		        	if (node1 == null) {
		        		if(islog) DCS.log(i+ "," +"node1 is null");
		        		tree.addItem(name, "");

		        	} else {	
		        		short node1_type = node1.getNodeType();
		        		if(islog) DCS.log(i+ "," +"node1.type=" +node1_type);
		        		
		        		if (node1_type == Node.TEXT_NODE  //3
		        				|| node1_type == Node.CDATA_SECTION_NODE) { //4
		        			tree.addItem(name, node1.getNodeValue().toString());
		        		}
		        	}	
		        }
		        
			} //END for
			if(islog) DCS.log("fields=" +tree.getFields());
		} else {
			return tree;
		} //ENDif nodel
		

		return tree;
	}
	
	
	/**
	 * NodeList物件轉成Table物件
	 * @param nodels: NodeList物件
	 * @return utilTable物件
	 */
	public static utilTable getNodeTable(NodeList nodels) {
		utilTree treeItem;

		utilTable table = new utilTable(true);

		if (nodels != null) {
			boolean is_first = true;
			int n = 1;
			while (n <=  nodels.getLength()) {
				// Each node's children become one row, so a list of record elements holding field
				// elements gives one row per record.
				NodeList nodel = nodels.item(n-1).getChildNodes();
				if(nodel != null) {
					treeItem = utilXML.getNodeTree(nodel);
					if (is_first) {
						// Column names come from the first row only; later rows are added without
						// their keys being checked.
						table.setFields(treeItem.getFields());
						is_first = false;
					} // END if
					table.addItem(treeItem);
				}
				n ++;
			}
		}

		return table;
	}	
	
}
