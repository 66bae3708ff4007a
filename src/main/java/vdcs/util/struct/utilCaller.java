package vdcs.util.struct;

import vdcs.util.DCS;
import vdcs.util.VDCSClass;
import vdcs.util.utilTable;
import vdcs.util.utilTree;

/**
 * 包含一个Java代码类的信息，经常用于外挂处理<br />
 * 适用的外挂类格式：<code>vdcs.mec.model.T{module}Extend</code>
 *
 */
public class utilCaller {

	/**
	 *@var classpath(String) 模块程序类包路径+类名
	 */
	public String classpath = "vdcs.mec.model.T{module}Extend";
	/**
	 *@var module(String) 模块名称(处理头)
	 *vdcs.mec.model.T{module}Extend 
	 */
	public String module = "";
	/**
	 *@var obj(Object) 实例化的对象
	 */
	public Object obj 	= null;
	/**
	 *@var obj_con(Object[]) 实例化的对象的构造函数的参数
	 */
	public Object[] obj_con = null;
	
	/**
	 * Only stores module. The "{module}" placeholder in classpath is not filled in by this class.
	 */
	public utilCaller(String module) {
		this.module = module;
	}
	
	/**
	 *is boolean 判断$obj是实例化
	 *@return boolean 是否成功
	 */
	public boolean is(){
		return obj != null;
	}
	
	/**
	 *addCon void 添加构造函数参数
	 *@param objp 参数
	 */
	public void addCon(Object objp){
		// Starts from an empty array so that pushObject always has an array to append to.
		if(obj_con == null){
			obj_con = new Object[0];
		}
		obj_con = VDCSClass.pushObject(obj_con, objp);
	}
	
	/**
	 *loader void 实例化classpath对应的类
	 */
	public void loader(){
		DCS.log("utilCaller.loader="+classpath);
		// Constructor arguments are passed in the order addCon received them.
		if(obj_con == null){
			obj = VDCSClass.newInstance(classpath);
		}else{
			obj = VDCSClass.newInstance(classpath, obj_con);
		}
	}
	
	/**
	 *caller_table utilTable 调用实例的方法处理表数据
	 *@param func 方法名
	 *@param tableList 表数据
	 *@return utilTable 方法返回非空时为其返回值，否则为原表
	 */
	public utilTable caller_table(String func, utilTable tableList){
		// Without an instance, or when the method returns null, the given table comes back
		// unchanged. A non-null result that is not a utilTable throws ClassCastException.
		if(obj != null){
			Object reObj = VDCSClass.methodCaller(obj, func, new Object[]{tableList});
			if(reObj != null){
				DCS.log("caller_table: "+func);
				tableList = (utilTable) reObj;
			}
		}
		return tableList;
	}
	
	/**
	 *caller_tree utilTree 调用实例的方法处理树数据
	 *@param func 方法名
	 *@param treeInfo 树数据
	 *@return utilTree 方法返回非空时为其返回值，否则为原树
	 */
	public utilTree caller_tree(String func, utilTree treeInfo) {
		// Same rules as caller_table, applied to a tree.
		if (obj != null) {
			Object reObj = VDCSClass.methodCaller(obj, func,
					new Object[] { treeInfo });
			if (reObj != null) {
				DCS.log("caller_tree: " + func);
				treeInfo = (utilTree) reObj;
			}
		}
		return treeInfo;
	}
}
