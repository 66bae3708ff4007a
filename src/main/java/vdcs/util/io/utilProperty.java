package vdcs.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import vdcs.util.DCS;
import vdcs.util.VDCSException;
import vdcs.util.utilCommon;
import vdcs.util.utilTree;

/**
 * 类 说明 : 属性文件处理的常用方法
 */
public class utilProperty {
	
	public static String 	INI_EXT = ".ini";
	/**
	 * Both extensions are ".ini", so property files get the same suffix as ini files.
	 */
	public static String	PROPERTY_EXT = ".ini";
	public static String	PROPERTY_BASEFILE	= "/base.properties";

	protected static Map<Object, Properties> _PropertyCommon = new HashMap<Object, Properties>();
	
	protected static Object _managerLock = new Object();
	
	/** 节点属性 **/
	protected Properties 	_prop = new Properties();
	/** 节点文件 **/
	protected File			_file = null;
	
	/**
	 * 构造函数
	 */
	public utilProperty() {
	}
	
	/**
	 * 构造函数（在此类构建时，界定其属性文件名称）
	 * @param filepath 属性文件名称
	 */
	public utilProperty(String filepath) {
		setFile(filepath);
	}
	
	/**
	 * 将 配置文件 转换成节点树
	 * @return 节点树
	 */
	public utilTree toTree() {
		// Values are trimmed and missing ones become "". A failure while loading leaves the tree
		// empty or partial.
		utilTree re = new utilTree(true);
		try {
			// 取所有键值
			Enumeration<?> names = getProperties().propertyNames();
			while (names.hasMoreElements()) {
				String key = (String) names.nextElement();
				String value = getProperties().getProperty(key);
				if (value == null) {
					value = "";
				} else {
					value = value.trim();
				}
				re.addItem(key, value);
			}
		} catch (Exception e) {
		}
		return re;
	}
	
	/**
	 * 属性文件
	 * @param filename 属性文件名
	 */
	public void setFile(String filename) {
		// Example: "conf/a" becomes DCS.PATH_ROOT + "conf/a.ini"; a name already ending in ".ini"
		// is not extended.
		String filepath = DCS.PATH_ROOT + filename;
		if (!filepath.endsWith(PROPERTY_EXT)) {
			filepath += PROPERTY_EXT;
		}
		setFilepath(filepath);
	}
	
	/**
	 * 设置存放属性的文件
	 * 方式一、setFilepath(properties/test.properties)
	 * 方式二、setFilepath(c:/app/vdcs/w1-1/properties/test.properties)
	 * @param filepath 属性文件路径
	 */
	public void setFilepath(String filepath) {
		String tmpURL = filepath;
		tmpURL = utilCommon.toReplace(tmpURL, utilCommon.PATH_SEPARATOR, utilCommon.DIR_SEPARATOR);
		try {
			// Only the URI path part is kept. A path that is no valid URI (e.g. with a space) is
			// taken as it is.
			_file = new File(new URI(tmpURL).getPath());
		} catch(URISyntaxException e) {
			_file = new File(tmpURL);
		}
	}
	
	/**
	 * 设置存放属性的文件
	 * 方式三、setFiles(properties/test.properties)
	 * @param filepath 属性文件路径
	 */
	public void setFiles(String filepath) {
		String tmpURL;
		try {
			// A missing resource makes getResource return null; the exception returns early and
			// leaves _file unchanged.
			tmpURL = getClass().getResource(filepath).getPath();
		} catch (Exception e) {
			return;
		}
		try {
			_file = new File(new URI(tmpURL).getPath());
		} catch (URISyntaxException e) {
		}
	}
	
	/**
	 * 属性名是否存在对应属性值
	 * @param key 属性名
	 * @return true - 存在 / false - 不存在
	 */
	public boolean isValue(String key) {
		// Any load error is swallowed, so the caller sees false rather than an exception.
		boolean re = false;
		try {
			re = getProperties().containsKey(key);
		} catch (Exception e) {
		}
		return re;
	}
	
	/**
	 * 取属性值
	 * @param key 属性名
	 * @return 对应属性值
	 */
	public String getValue(String key) {
		String re = "";
		try {
			re = getProperties().getProperty(key);
			if (re == null) {
				re = "";
			} else {
				re = re.trim();
			}
		} catch (Exception e) {
		}
		return re;
	}
	
	/**
	 * 设置属性值
	 * @param key 属性名
	 * @param value 属性值
	 */
	public void setValue(String key, String value) {
		try {
			getProperties().setProperty(key, value);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 取节点值
	 * @param key 节点
	 * @return 节点值
	 */
	public String getNodeValue(String key) {
		return getNodeValue(key, "");
	}

	/**
	 * 取节点值
	 * @param key 节点
	 * @param def 节点属性
	 * @return 节点值
	 */
	public String getNodeValue(String key, String def) {
		String re = def;
		try {
			re = getProperties().getProperty(key);
			if (re == null) {
				re = def;
			} else {
				re = re.trim();
			}
		} catch (Exception e) {
		}
		return re;
	}
	
	/**
	 * 载入文件资料
	 * @param obj 节点属性
	 * @throws VDCSException 异常信息
	 */
	public void doLoad(Properties obj) throws VDCSException {
		if (obj != null) {
			// Clears first so keys from an earlier load do not survive. A missing or unreadable
			// file leaves obj empty, without an error.
			obj.clear();
		}
		InputStream in = null;
		try {
			in = new FileInputStream(_file);
			obj.load(in);
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置属性节点
	 * @param obj 节点属性
	 */
	public void setProperties(Properties obj) {
		// _prop gets a copy, so later changes to the entries of obj do not reach it.
		_prop = (Properties) obj.clone();
		_PropertyCommon.put(_file, obj);
	}
	
	/**
	 * 取得属性节点
	 * @return 节点属性
	 * @throws VDCSException 异常信息
	 */
	public Properties getProperties() throws VDCSException {
		Properties prop;
		// With no file set, the in-memory _prop is used; otherwise the shared map is looked up by
		// the File.
		if (_file == null) {
			prop = _prop;
		} else {
			prop = _PropertyCommon.get(_file);
		}
		if (prop == null) {
			synchronized (_managerLock) {
				if (prop == null) {
					prop = new Properties();
					doLoad(prop);
					_PropertyCommon.put(_file, prop);
				}
			}
		}
		return prop;
	}
	
}
