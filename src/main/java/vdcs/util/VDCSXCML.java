/*
 * Loads XCML documents, from a file path or an XML string, and reshapes them into utilTree,
 * utilTable or utilMap results. Each get method that builds a parser creates a utilXCML, loads it
 * and runs doParse. It then reads configure values, items or node trees and calls doDestroy before
 * returning. getXCML2Tree flattens the configure block, plus either indexed items or named nodes,
 * into dotted keys. xcmlParseMap gathers single-node trees and per-node item tables keyed by node
 * name, and reuses xcmlParseTable.
 */
package vdcs.util;

import vdcs.util.io.utilFile;
import vdcs.util.xml.utilXCML;

/**
 * XCF，XCL，XCM 解析工具. 
 * 
 */
public class VDCSXCML
{
	/**
	 * XML文件解析成结构tree，如果存在node且有多条记录，直接解析成tree [index]
	 * 
	 * @see VDCSXCML#getXCML2Tree(String xml)
	 */
	public static utilTree getFile2TreeStruct(String filepath)
	{
		String xml = utilFile.getFileConfig(filepath);
		return getXCML2TreeStruct(xml);
	}

	public static utilTree getXCML2TreeStruct(String xml)
	{
		return getXCML2Tree(xml);
	}

	/**
	 * 将XML文件解析成tree，如果存在node且有多条记录，解析成当前记录上的tree
	 * 
	 */
	public static utilTree getFile2Tree(String filepath)
	{
		String xml = utilFile.getFileConfig(filepath);
		return getXCML2Tree(xml);
	}

	public static utilTree getXCML2Tree(String xml)
	{
		utilTree reTree = new utilTree();
		utilXCML xcml = new utilXCML();
		// Only this entry trims its input before loading; the other string entries pass the XML as
		// given.
		xml = utilCommon.toTrim(xml);
		xcml.loadXML(xml);
		xcml.doParse();
		if (xcml.isXML())
		{
			String tmpIndex = xcml.getConfigure("index");
			String tmpNode = xcml.getConfigure("node");
			// 返回configure结点
			utilTree treeConfigure = xcml.getConfigureTree();
			treeConfigure.doBegin();
			for (int i = 0; i < treeConfigure.getCount(); i++)
			{
				// Configure entries are prefixed, so a configure value named title becomes the key
				// "configure.title".
				reTree.addItem("configure." + treeConfigure.getItemKey(), treeConfigure.getItemValue());
				treeConfigure.doMove();
			}
			treeConfigure.doDestroy();
			treeConfigure = null;
			// When both index and node are configured, only this index branch runs.
			if (tmpIndex.length() > 0)
			{
				reTree.addItem("__index", tmpIndex);
				String[] aryField;
				String tmpFld = xcml.getConfigure("field");
				aryField = tmpFld.split("\\,");
				xcml.doItemBegin();
				for (int i = 0; i < xcml.getItemLength(); i++)
				{
					String tmpIndexValue = xcml.getItem(tmpIndex);
					if (!tmpIndexValue.equals(""))
					{
						// For example, index "id", field "id,name" and an item with id 5 and name
						// x give "__index"=id, "5"=yes and "5.name"=x. The index field itself is
						// not repeated, and items with an empty index value are skipped.
						reTree.addItem(tmpIndexValue, "yes");
						for (int n = 0; n < aryField.length; n++)
						{
							if (!aryField[n].equals(tmpIndex))
								reTree.addItem(tmpIndexValue + "." + aryField[n], xcml.getItem(aryField[n]));
						}
					}
					xcml.doItemMove();
				}
			}
			else if (tmpNode.length() > 0)
			{
				// Each listed node's tree is flattened with the node name as a prefix, so node
				// site with key url gives "site.url".
				reTree.addItem("__node", tmpNode);
				String[] aryNode = tmpNode.split("\\,");
				for (int i = 0; i < aryNode.length; i++)
				{
					// 提取nodeTree
					utilTree treeItem = xcml.getNodeTree(aryNode[i]);
					treeItem.doBegin();
					for (int n = 0; n < treeItem.getCount(); n++)
					{
						reTree.addItem(aryNode[i] + "." + treeItem.getItemKey(), treeItem.getItemValue());
						treeItem.doMove();
					}
					treeItem.doDestroy();
					treeItem = null;
				}
			}
		}
		xcml.doDestroy();
		xcml = null;
		return reTree;
	}

	/**
	 * 取XML文件的字段值做Tree KV.
	 * 
	 * @param filepath
	 *            文件路径
	 * @param field_key
	 *            字段名：key
	 * @param field_value
	 *            字段名：value
	 */

	public static utilTree getFile2TreeKV(String filepath, String field_key, String field_value)
	{
		String xml = utilFile.getFileConfig(filepath);
		return getXCML2TreeKV(xml, field_key, field_value);
	}

	public static utilTree getXCML2TreeKV(String xml, String field_key, String field_value)
	{
		utilTree reTree = new utilTree();
		utilXCML xcml = new utilXCML();
		xcml.loadXML(xml);
		xcml.doParse();
		// The loop reads from wherever doParse leaves the item cursor and adds one key-value pair
		// per item.
		for (int i = 0; i < xcml.getItemLength(); i++)
		{
			String key, value;
			key = xcml.getItem(field_key);
			value = xcml.getItem(field_value);
			reTree.addItem(key, value);
			xcml.doItemMove();
		}
		xcml.doDestroy();
		xcml = null;
		return reTree;
	}

	// ************************************** utilTable **************************************

	public static utilTable getFile2Table(String filepath)
	{
		String xml = utilFile.getFileConfig(filepath);
		return getXCML2Table(xml);
	}

	public static utilTable getXCML2Table(String xml)
	{
		utilTable reTable = new utilTable();
		utilXCML xcml = new utilXCML();
		xcml.loadXML(xml);
		xcml.doParse();
		reTable = xcmlParseTable(xcml);
		xcml.doDestroy();
		xcml = null;
		return reTable;
	}

	// ************************************** utilMap **************************************

	public static utilMap getXCML2Map(String xml)
	{
		utilMap reMap = new utilMap();
		utilXCML xcml = new utilXCML();
		xcml.loadXML(xml);
		xcml.doParse();
		reMap = xcmlParseMap(xcml);
		xcml.doDestroy();
		xcml = null;
		return reMap;
	}

	public static utilMap getFIle2Map(String filepath)
	{
		utilMap reMap = new utilMap();
		utilXCML xcml = new utilXCML();
		xcml.loadFile(filepath);
		xcml.doParse();
		reMap = xcmlParseMap(xcml);
		xcml.doDestroy();
		xcml = null;
		return reMap;
	}

	// ** 解析

	public static utilTable xcmlParseTable(utilXCML xcml)
	{
		return xcmlParseTable(xcml, null);
	}

	public static utilTable xcmlParseTable(utilXCML xcml, String node)
	{
		utilTable reTable = new utilTable();
		// A non-empty node first makes the parser run doParseItem on that node; with null or ""
		// the items already parsed are read.
		if (node != null && !node.equals(""))
			xcml.doParseItem(node);
		
		String tmpField = xcml.getItemFields();
		reTable.setFields(tmpField);
		for (int i = 0; i < xcml.getItemLength(); i++)
		{
			reTable.addItem(xcml.getItemNodeTree());
			xcml.doItemMove();
		}
		return reTable;
	}

	public static utilMap xcmlParseMap(utilXCML xcml)
	{
		String[] aryNode;

		utilMap reMap = new utilMap();
		utilTree treeConfigure = xcml.getConfigureTree();

		// node: 单结点tree, 缺省为var
		String tmpNode = treeConfigure.getItem("node");
		// An empty node setting falls back to "var". A setting such as "var,site" adds two trees,
		// keyed var and site.
		if (tmpNode.equals("")) tmpNode = "var";
		aryNode = utilCommon.toSplit(tmpNode,",");
		for (String node:aryNode)
		{
			reMap.add(node, xcml.getNodeTree(node)); 
		}

		// nodes: 表集合
		aryNode = utilCommon.toSplit(treeConfigure.getItem("nodes"), ",");
		for (String node : aryNode)
		{
			reMap.add(node, xcmlParseTable(xcml, node));
		}

		return reMap;
	}
}
