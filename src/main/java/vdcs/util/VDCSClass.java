/*
 * Wraps Java reflection so callers can load classes by name, create instances, read public fields,
 * look up and invoke public methods, and find class resources or the directory a class was loaded
 * from. Most methods catch their exception, log it through VDCSException.eReflect or eNotice (some
 * only when islog is true), and return null, false, an empty map or an empty string instead of
 * throwing. Constructor and method lookups go through object2class, which maps each argument to
 * its runtime class. A match therefore needs parameter types equal to those exact classes, not
 * supertypes or primitives.
 */
package vdcs.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import vdcs.util.code.utilCoder;

public class VDCSClass {
	
	/**
	 * class [static]
	 */
	// class
	public static Class<?> toClass(String classpath){
		// Logging is on by default; a failed load returns null.
		return toClass(classpath, true);
	}
	// class
	public static Class<?> toClass(String classpath, boolean islog){
		Class<?> reo = null;
		try{
			// Class.forName uses the caller's class loader and initialises the loaded class; any
			// failure, such as ClassNotFoundException, leaves reo null.
			reo = Class.forName(classpath);
		}catch (Exception e) {
			if(islog) VDCSException.eReflect(e, "VDCSClass.toClass: "+classpath);
		}
		return reo;
	}
	
	/**
	 * class [object]
	 */
	// object
	public static Object newInstance(String classpath){
		return newInstance(classpath, (Object[]) null);
	}
	// object
	public static Object newInstance(String classpath, Object[] args){
		return newInstance(classpath, args, true);
	}
	// object
	public static Object newInstance(String classpath, Object[] args, boolean islog){
		Object obj = null;
		try {
			// A null args array takes the no-arg path through Class.newInstance; if toClass
			// returned null, the resulting NullPointerException is caught and null is returned.
			if(args == null)
				obj = toClass(classpath, islog).newInstance();
			else {
				// getDeclaredConstructor also finds non-public constructors, which setAccessible
				// makes callable; the types come from the runtime classes of args, so {"a", 1}
				// looks for (String, Integer), not (String, int).
				Constructor<?> con = toClass(classpath, islog).getDeclaredConstructor(object2class(args));
				if(con != null){
					con.setAccessible(true);
					obj = con.newInstance(args);
				}
			}
		} catch (Exception e) {
			if(islog) VDCSException.eReflect(e, "VDCSClass.newInstance: "+classpath);
		}
		return obj;
	}
	
	/**
	 * object [field]
	 */
	// field
	public static Object getClassProp(String classpath, String field){
		return getClassProp(classpath, field, true);
	}
	// field
	public static Object getClassProp(String classpath, String field, boolean islog){
		// A fresh instance is built with the no-arg constructor and the field is read from it, so
		// the value returned is whatever that constructor left there.
		Object obj = newInstance(classpath);
		return toObjectProp(obj, field);
	}
	// field
	public static Object toObjectProp(Object obj, String field){
		return toObjectProp(obj, field, true);
	}
	// field
	public static Object toObjectProp(Object obj, String field, boolean islog){
		Object re = null;
		if(obj != null){
			Class<?> objc = obj.getClass();
			try {
				// getField sees only public fields, inherited ones included; a missing or
				// non-public field is logged and gives null.
				Field ofield = objc.getField(field);
				re = ofield.get(obj);
			}catch (Exception e) {
				if(islog) VDCSException.eReflect(e, "VDCSClass.toObjectProp: "+field);
			}
		}
		return re;
	}
	
	/**
	 * class [field]
	 */
	// field
	public static Object getStaticProp(String classpath, String field){
		return getStaticProp(classpath, field, true);
	}
	// field
	public static Object getStaticProp(String classpath, String field, boolean islog){
		Object re = null;
		Class<?> objc = toClass(classpath);
		if(objc != null){
			try {
				Field ofield = objc.getField(field);
				// Field.get ignores its object argument for a static field, so passing the Class
				// works; for an instance field the Class is not an instance, so get throws, and
				// the result is null.
				re = ofield.get(objc);
			}catch (Exception e) {
				if(islog) VDCSException.eReflect(e, "VDCSClass.getStaticProp: "+classpath+", "+field);
			}
		}
		return re;
	}
	// field
	public static Object toStaticProp(Class<?> objc, String field){
		Object re = null;
		if(objc != null){
			try {
				Field ofield = objc.getField(field);
				re = ofield.get(objc);
			}catch (Exception e) {
				// Same lookup as getStaticProp on an already loaded class, but failures are always
				// logged.
				VDCSException.eReflect(e, "VDCSClass.toStaticProp: "+field);
			}
		}
		return re;
	}
	
	/**
	 * class [subclass]
	 */
	// subclass
	public static HashMap<String, Class<?>> getSubclassStatic(String classpath){
		HashMap<String, Class<?>> reMap = new HashMap<String, Class<?>>();
		
		Class<?> objR = toClass(classpath);
		// An unknown classpath is not caught here: toClass returns null and getClasses throws
		// NullPointerException to the caller.
		Class<?>[] classes = objR.getClasses();
		for (Class<?> c : classes) {
			int i = c.getModifiers();
			String className = c.getName();
			// Modifier.toString spells out the modifier bits, so this picks member classes
			// declared static. getClasses returns only public member classes, inherited ones
			// included. A class without a public no-arg constructor is logged and left out, as
			// in getSubclassStaticObject.
			if (Modifier.toString(i).contains("static")) {
				try {
					// getConstructor only checks for a public no-arg constructor; that
					// constructor's declaring class is c itself, so the map holds the class.
					reMap.put(className, c.getConstructor().getDeclaringClass());
				}catch (Exception e) {
					VDCSException.eReflect(e, "VDCSClass.getSubclassStatic: "+classpath);
				}
			}
		}
		return reMap;
	}
	// subclass
	public static HashMap<String, Object> getSubclassStaticObject(String classpath){
		HashMap<String, Object> reMap = new HashMap<String, Object>();
		
		Class<?> objR = toClass(classpath);
		Class<?>[] classes = objR.getClasses();
		for (Class<?> c : classes) {
			int i = c.getModifiers();
			String className = c.getName();
			if (Modifier.toString(i).contains("static")) {
				try {
					// Each qualifying class is instantiated once; keys are binary names, e.g.
					// "pkg.Outer$Inner".
					reMap.put(className, c.getConstructor().newInstance());
				}catch (Exception e) {
					VDCSException.eReflect(e, "VDCSClass.getSubclassStaticObject: "+classpath);
				}
			}
		}
		return reMap;
	}
	
	/**
	 * object 
	 */
	// method
	public static Method getMethod(Object that, String funcName, Object[] args){
		return getMethod(that, funcName, args, true);
	}
	// method
	public static Method getMethod(Object that, String funcName, Object[] args, boolean islog){
		Method func = null;
		try {
			// With null args only a public no-arg method matches; getMethod searches public
			// methods including inherited ones, and a null target is caught and gives null.
			if(args == null)
				func = that.getClass().getMethod(funcName);
			else
				func = that.getClass().getMethod(funcName, object2class(args));
		}catch (Exception e) {
			if(islog) VDCSException.eReflect(e, "VDCSClass.getMethod: "+funcName);
		}
		return func;
	}
	// call
	public static boolean methodCall(Object that, String funcName){
		return methodCall(that, funcName, true);
	}
	// call
	public static boolean methodCall(Object that, String funcName, boolean islog){
		boolean isexec = false;
		// Only public no-arg methods can be called; the return value is dropped, and true means
		// invoke completed, so an exception thrown inside the method gives false.
		Method func = getMethod(that, funcName, null, islog);
		if(func != null){
			try {
				func.invoke(that);
				isexec = true;
			} catch (Exception e) {
				if(islog) VDCSException.eNotice(e, "VDCSClass.methodCall: "+funcName+".invoke");
			}
		}
		return isexec;
	}
	// caller
	public static Object methodCaller(Object that, String funcName, Object[] args){
		return methodCaller(that, funcName, args, true);
	}
	// caller
	public static Object methodCaller(Object that, String funcName, Object[] args, boolean islog){
		Object re = null;
		Method func = getMethod(that, funcName, args);
		if(func != null){
			try{
				// Returns the method's result, or null both for a void method and on any failure.
				re = func.invoke(that, args);
			}catch (Exception e) {
				if(islog) VDCSException.eNotice(e, "VDCSClass.methodCall: "+funcName+".invoke");
			}
		}
		return re;
	}
	
	/**
	 * method [Resource]
	 */
	// resource
	public static InputStream getLibResourceStream(Object obj, String path){
		InputStream is = null;
		try {
			is = obj.getClass().getResourceAsStream(path);
		} catch (Exception e) {
			VDCSException.eReflect(e, "VDCSClass.getLibResourceStream: "+path);
		}
		return is;
	}
	// resource
	public static InputStreamReader getLibResourceStreamReader(Object obj, String path){
		InputStreamReader isr = null;
		try {
			InputStream is = obj.getClass().getResourceAsStream(path);
			if(is != null)
				isr = new InputStreamReader(is, "utf-8");
		} catch (Exception e) {
			VDCSException.eReflect(e, "VDCSClass.getLibResourceStream: "+path);
		}
		return isr;
	}
	// resource
	public static String getLibResourceContent(Object obj, String path){
		String re = "";
		InputStream is = getLibResourceStream(obj, path);
		// A missing resource yields the empty string rather than null.
		if(is != null)
			re = utilCoder.stream2string(is);
		
		return re;
	}
	
	/**
	 * path
	 */
	// path
	public static String getLibPath(Class<?> cls){
		if(cls == null){
			throw new IllegalArgumentException("参数不能为空！");
		}
		// A class from the bootstrap loader has a null loader; the java./javax. check below
		// rejects most of those.
		ClassLoader loader = cls.getClassLoader();
		// 类文件名
		String clsName = cls.getName() + ".class";
		// 包
		Package pack = cls.getPackage();
		String path = "";
		// 如果不是匿名包，将包名转化为路径
		if (pack != null) {
			String packName = pack.getName();
			// 此处简单判定是否是Java基础类库，防止用户传入JDK内置的类库
			if (packName.startsWith("java.") || packName.startsWith("javax.")) {
				throw new IllegalArgumentException("不要传送系统类！");
			}
			// 去掉包名前缀，只保留类名
			clsName = clsName.substring(packName.length() + 1);
			// 包名转化为路径
			if (packName.indexOf(".") < 0) path = packName + "/";
			else {
				// Each dot-separated segment is appended with a slash, so "a.b" builds "a/" then
				// "a/b/".
				int start = 0, end = 0;
				end = packName.indexOf(".");
				while (end != -1) {
					path = path + packName.substring(start, end) + "/";
					start = end + 1;
					end = packName.indexOf(".", start);
				}
				path = path + packName.substring(start) + "/";
			}
		}
		// Asks the loader for the class file itself, e.g. "a/b/C.class".
		URL url = loader.getResource(path + clsName);
		String realPath = url.getPath();
		// 去除路径中的file:等信息
		int pos = realPath.indexOf("file:");
		// In a jar the path looks like "file:/x/lib.jar!/a/b/C.class"; dropping "file:" leaves
		// "/x/lib.jar!/a/b/C.class".
		if (pos > -1) realPath = realPath.substring(pos + 5);
		// 去除路径中的包路径和类名
		pos = realPath.indexOf(path + clsName);
		// Cutting one char before "a/b/C.class" removes that slash too: "/x/classes/a/b/C.class"
		// gives "/x/classes", and the jar case gives "/x/lib.jar!".
		realPath = realPath.substring(0, pos - 1);
		// 位于jar包内时去除jar文件名
		if(realPath.endsWith("!")){
			// "/x/lib.jar!" is cut at its last slash to "/x", the directory holding the jar.
			realPath = realPath.substring(0, realPath.lastIndexOf("/"));
		}
		try {
			// URL paths escape characters such as spaces ("%20"), so the path is decoded back.
			realPath = URLDecoder.decode(realPath, "utf-8");
		} catch (Exception e) {
			VDCSException.eReflect(e, "VDCSClass.getLibPath: "+realPath);
		}
		return realPath;
	}
	
	/**
	 *  object
	 */
	// class
	public static Class<?>[] object2class(Object[] args){
		// One class per argument, in order, built up by pushClass; a null element throws
		// NullPointerException.
		Class<?>[] params = new Class<?>[0];
		for (Object arg : args) {
			params = pushClass(params, arg.getClass());
		}
		return params;
	}
	
	// push
	public static Class<?>[] pushClass(Class<?>[] array, Class<?> value) {
		Class<?>[] result = null;
	    // Copies array into a new array one longer and puts value last, e.g. [String] plus Integer
	    // gives [String, Integer]; a null value returns the original array itself.
	    if(value != null && !value.equals("")){
	    	result = new Class<?>[array.length+1];
		    int i=1;
		    while(i<=array.length){
		    	result[i-1] = array[i-1];
		    	i++;
		    }
		    result[i-1] = value;
	    } else result = array;
	    return result;
	}
	// push
	public static Object[] pushObject(Object[] array, Object value) {
		Object[] result = null;
	    // Same append as pushClass; a null or empty-string value returns the original array
	    // unchanged.
	    if(value != null && !value.equals("")){
	    	result = new Object[array.length+1];
		    int i=1;
		    while(i<=array.length){
		    	result[i-1] = array[i-1];
		    	i++;
		    }
		    result[i-1] = value;
	    } else result = array;
	    return result;
	}
	
}
