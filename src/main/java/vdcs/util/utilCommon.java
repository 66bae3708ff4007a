/*
 * Holds program-wide defaults as public static fields: line separators, charset names, file
 * extensions, file-name templates with {$...} placeholders, regex patterns and marker strings. It
 * also has small string helpers: tolerant parsing that returns 0 for unusable text, 1-based
 * position and substring functions, tokenizing, literal replacement, placeholder substitution, and
 * array push and join. Position helpers return 0 for "not found", and utilCode.url and urlLink
 * rely on that. Apart from the two date formats, the fields are not final, so assigning one
 * changes behaviour for every later caller in the JVM.
 */
package vdcs.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 通用类， 处理工作区的默认值,统一访问接口
 * @preserve public
 *
 */
public class utilCommon{
	/**
	 * 换行符
	 */
	public static String NEWLINE = "\r\n";
	/**
	 * 换行符(LF)
	 */
	public static String LF = "\n";
	/**
	 * TAB符号
	 */
	public static String TAB = "\t";
	/**
	 * 分隔符号
	 */
	public static String SYMBOL = "..";
	/**
	 * 程序通用编码
	 */
	public static String CHARSET = "utf-8";
	/**
	 * 程序默认编码
	 */
	public static String CHARSET_DEFAULT = "utf-8";
	/**
	 * 表示和提交时一致的编码
	 */
	public static String CHARSET_ENCODE = "utf-8";
	/**
	 * 表示文件编码
	 */
	public static String CHARSET_FILE = "utf-8";
	/**
	 * 表示配置文件编码
	 */
	public static String CHARSET_CONFIG = "utf-8";
	/**
	 * 表示模板文件编码
	 */
	public static String CHARSET_TEMPLATE = "utf-8";
	
	/**
	 * 配置扩展名
	 */
	public static String EXT_CONFIG = ".xcml";
	/**
	 * 配置扩展名
	 */
	public static String EXT_CONFIGURE = ".ini";
	/**
	 * SQL文件扩展名
	 */
	public static String EXT_SQL = ".sql";
	/**
	 * INI文件扩展名
	 */
	public static String EXT_INI = ".ini";
	/**
	 * dtml 模板扩展名
	 */
	public static String EXT_DTML = ".dtml";
	/**
	 * 模板扩展名
	 */
	public static String EXT_TEMPLATE = ".dtml";
	/**
	 * 执行扩展名
	 */
	public static String EXT_EXECUTE = ".jsp";
	/**
	 * 脚本扩展名
	 */
	public static String EXT_SCRIPT = ".jsp";
	/**
	 * log扩展名
	 */
	public static String EXT_LOG = ".log";
	/**
	 * key扩展名
	 */
	public static String EXT_KEY = ".key";
	
	/**
	 * 收编的扩展名
	 */
	public static String EXT_GATHER = ".xcml" +
			".dtml" +
			".html" +
			".xml" +
			".json" +
			".log" +
			".tpl" +
			".js" +
			".css" +
			".gif" +
			".jpg" +
			".png" + 
			".jsp" + 
			".key" +
			".pem";

	/**
	 * 前缀symbol值
	 */
	public static String PREFIX_SYMBOL = "__";
	/**
	 * 前缀数据表名
	 */
	public static String PREFIX_TABLE = "db_";
	/**
	 * 路径前缀
	 */
	public static String PATH_PREFIX = "/";
	/**
	 * 路径分隔符号
	 */
	public static String PATH_SYMBOL = ":";
	/**
	 * 路径分隔前置符号
	 */
	public static String PATH_SEPARATORR = "\\";
	/**
	 * 路径分隔符号
	 */
	public static String PATH_SEPARATOR = "/";
	/**
	 * url分隔符号
	 */
	public static String URL_SEPARATOR = "/";
	/**
	 * 目录分隔符号
	 */
	public static String DIR_SEPARATOR = "/";
	/**
	 * 文件名与扩展名分隔符号
	 */
	public static String FILE_SEPARATOR = ".";
	/**
	 * 表单文件
	 */
	public static String FILENAME_FORM = "form.xcml";
	/**
	 * 表单文件
	 */
	public static String FILENAME_FORMS = "form.{$file}.xcml";
	/**
	 * 配置文件
	 */
	public static String FILENAME_CONFIGURE = "configure.xcml";
	/**
	 * 配置文件
	 */
	public static String FILENAME_CONFIGURES = "configure.{$module}.xcml";
	/**
	 * 表单文件
	 */
	public static String FILENAME_MODULE_FORM = "form.{$module}.xcml";
	/**
	 * 表单文件
	 */
	public static String FILENAME_MODULE_FORMS = "form.{$module}.{$file}.xcml";
	/**
	 * 预编译正则符号
	 */
	public static String PATTERN_PRE = "\\{\\@(.+?)\\}";
	/**
	 * 变量正则符号
	 */
	public static String PATTERN_VAR = "\\{\\$(.+?)\\}";
	/**
	 * 变量正则符号
	 */
	public static String PATTERN_VAR_PREFIX = "\\{\\$({$prefix}[^{\\$}]*)\\}";
	/**
	 * 真值
	 */
	public static String OBJECT_VALUE_TRUE = "__true";
	/**
	 * 假值
	 */
	public static String OBJECT_VALUE_FALSE = "__false";
	/**
	 * 结构变量符号
	 */
	public static String STRUCT_PREPERTY_SYMBOL = "###";
	/**
	 * 结构变量符号
	 */
	public static String STRUCT_EVALUATE_SYMBOL = "~";
	/**
	 * 结构变量符号
	 */
	public static String STRUCT_SEPARATOR_SYMBOL = "^";
	/**
	 * 属性符号变量前缀
	 */
	public static String PREPERTY_SYMBOL = "$$$";
	/**
	 * 批量变量名前缀
	 */
	public static String BATCH_SYMBOL = "$$$";
	/**
	 * 检测是否存在的对象名称扩展
	 */
	public static String OBJECT_EXIST = "__yes";
	/**
	 * 检测是否存在的值
	 */
	public static String OBJECT_EXIST_VALUE = "yes";
	/**
	 * 检测对象名称扩展符号
	 */
	public static String OBJECT_EXIST_SYMBOL = "__";
	/**
	 * 对象名称扩展符号
	 */
	public static String OBJECT_CONNECT_SYMBOL = "~";
	/**
	 * XCML文件根节点名称
	 */
	public static String XCML_NODENAME = "xcml";
	/**
	 * XCML文件配置节点名称
	 */
	public static String XCML_NODE_NAME_CONFIGURE = "configure";
	/**
	 * 节点名称集合
	 */
	public static String XCML_NODE_NAMES = "__node";
	/**
	 * 节点存在符号
	 */
	public static String XCML_NODE_EXIST = "__yes";
	/**
	 * 节点连接符号
	 */
	public static String XCML_NODE_CONNECT_SYMBOL = ".";
	/**
	 * 缓冲块大小
	 */
	public static int BUFFER_SIZE = 8096;
	/**
	 * 整型变量符号
	 */
	public static String VAR_INT = "-0123456789";
	/**
	 * 长型变量符号
	 */
	public static String VAR_LONG = "-0123456789";
	/**
	 * 数字变量符号
	 */
	public static String VAR_NUM = "-0123456789.";
	/**
	 * 空被替换符号
	 */
	public static String VALUE_EMPTY_REPLACER = "NaN";
	/**
	 * ip
	 */
	public static String UA_IP = "127.1.0.1";
	/**
	 * 代理描述
	 */
	public static String UA_AGENT = "Mozilla/4.0(compatible; VDCS.java 1.0; VOS 1.0; DCS;)";
	/**
	 * 日期格式
	 */
	public static final SimpleDateFormat FD_Date = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Date-time pattern with 24-hour hours. Like FD_Date, it is a single shared SimpleDateFormat
	 * instance.
	 */
	public static final SimpleDateFormat FD_Time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * A name without a dot is checked as ".abc", which is not in EXT_GATHER. Matching is by
	 * substring of the joined list. So "a.json" is kept, "a.txt" gives "a.txt.xcml" and "conf"
	 * gives "conf.xcml".
	 */
	public static String toExt(String name) {
		String re = name;
		String ext = ".abc";
		int dot = name.lastIndexOf(".");
		if (dot > -1) {
			ext = name.substring(dot);
		}
		if (EXT_GATHER.indexOf(ext) < 0) {
			re += EXT_CONFIG;
		}
		return re;
	}

	/**
	 * Whitespace-only text, such as " ", is not empty here.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String toTrim(String str) {
		return str == null? "" : str.trim();
	}

	/**
	 * isInt accepts any length, so text out of range, such as "300", reaches Byte.parseByte and
	 * throws NumberFormatException. toInt and toLong behave the same for their own ranges.
	 */
	public static byte toByte(String str) {
		byte reInt = 0;
		if (isInt(str)) {
			reInt = Byte.parseByte(str);
		}
		return reInt;
	}

	public static int toInt(String str) {
		int reInt = 0;
		if (isInt(str)) {
			reInt = Integer.parseInt(str);
		}
		return reInt;
	}

	public static long toLong(String str) {
		long reLong = 0;
		if (isLong(str)) {
			reLong = Long.parseLong(str);
		}
		return reLong;
	}

	public static long toLong(double num) {
		// The fraction is dropped: 1.9 gives 1, and -1.9 gives -1.
		return (long) num;
	}

	public static double toNum(String str) {
		double reNum = 0.0;
		// isNum accepts only a plain decimal, so "1.5e3", "1-2" or "." yield 0.0.
		if (isNum(str)) {
			reNum = Double.parseDouble(str);
		}
		return reNum;
	}

	public static boolean isInt(String str) {
		// Digits with an optional leading minus, as in VAR_INT: "-5" passes. Null and empty give
		// false.
		return str == null || str.equals("") ? false : str.matches("-?\\d+");
	}

	public static boolean isLong(String str) {
		return isInt(str);
	}

	public static boolean isNum(String str) {
		boolean valid = false;
		if (str == null || str.equals("")) {
			return valid;
		}
		// Any character outside VAR_NUM, such as "+" or a space, fails here, so " 1" gives false.
		for (int i = 0; i < str.length(); i++) {
			if (VAR_NUM.indexOf(str.substring(i, i + 1)) < 0) {
				return valid;
			}
		}
		// The characters alone would pass "1-2", "1.2.3" or "."; the whole text must be one number.
		return str.matches("-?(\\d+\\.?\\d*|\\.\\d+)");
	}

	public static int len(String str) {
		return str.length();
	}

	/**
	 * Counts bytes in the platform default charset, unlike utilCode.toLength, which uses GB18030.
	 * For example, "中" gives 3 under UTF-8.
	 */
	public static int lens(String str) {
		return str.getBytes().length;
	}

	/**
	 * 左边截取
	 * @param str
	 * @param num
	 * @return  字串
	 */
	public static String left(String str, int num) {
		// num must lie between 0 and the length, or substring throws. right, by contrast, clamps.
		return str.substring(0, num);
	}

	/**
	 * 右边截取
	 * @param str
	 * @param num
	 * @return 字串
	 */
	public static String right(String str, int num) {
		int len = str.length();
		// A num larger than the length returns the whole string, so "ab" with 5 gives "ab".
		return str.substring(len > num ? len - num : 0);
	}

	/**
	 * 字符串颠倒转换
	 * @param str  字串
	 * @return 字串
	 */
	public static String toReverse(String str) {
		StringBuffer sb = new StringBuffer(str);
		return sb.reverse().toString();
	}

	/**
	 * Subtracting 32 from the first char turns a lowercase ASCII letter into upper case, so "name"
	 * gives "Name".
	 */
	public static String upper1(String str) {
		char re[] = str.toCharArray();
		re[0] -= 32;
		return String.valueOf(re);
	}

	@Deprecated
	public static int inStr(String strer, String strSymbol) {
		return strer.indexOf(strSymbol) + 1;
	}

	/**
	 * Returns a 1-based position, or 0 when the text is absent: ins("abc","b") gives 2.
	 */
	public static int ins(String strer, String strSymbol) {
		return strer.indexOf(strSymbol) + 1;
	}

	@Deprecated
	public static int inPart(String strer, String strvar) {
		return inp(strer, strvar, ",");
	}

	@Deprecated
	public static int inPart(String strer, String strvar, String strSymbol) {
		return inp(strer, strvar, strSymbol);
	}

	/**
	 * 获取字串的索引
	 * @param strer 主字串
	 * @param strvar 要查找的字串
	 * @return int 返回索引号
	 */
	public static int inp(String strer, String strvar) {
		return inp(strer, strvar, ",");
	}

	/**
	 * 获取字串的索引
	 * @param strer 主字串
	 * @param strvar 要查找的字符
	 * @param strSymbol 分隔用符号
	 * @return 返回索引号
	 */
	public static int inp(String strer, String strvar, String strSymbol) {
		// Wrapping both sides in the separator makes only whole items match. inp("a,bc","b") gives
		// 0, since ",b," is absent. inp("a,bc","bc") gives 3, the item's 1-based character
		// position in strer, not its item number.
		return (strSymbol + strer + strSymbol).indexOf(strSymbol + strvar + strSymbol) + 1;
	}

	@Deprecated
	public static String toSubstr(String strer, int strPlace1) {
		return strer.substring(strPlace1 - 1);
	}

	@Deprecated
	public static String toSubstr(String strer, int strPlace1, int strPlace2) {
		return strer.substring(strPlace1 - 1, strPlace2);
	}

	/**
	 * 截取字串
	 * @param strer
	 * @param strPlace1
	 * @return
	 */
	public static String substr(String strer, int strPlace1) {
		// strPlace1 is a 1-based start, so substr("abcd",2) gives "bcd".
		return strer.substring(strPlace1 - 1);
	}

	/**
	 * 截取字串
	 * @param strer
	 * @param strPlace1
	 * @param strPlace2
	 * @return
	 */
	public static String substr(String strer, int strPlace1, int strPlace2) {
		// strPlace2 is a 1-based end that is included, so substr("abcd",2,3) gives "bc".
		return strer.substring(strPlace1 - 1, strPlace2);
	}

	/**
	 * 获取分割后的值，一个直接值
	 * @param strer 被分割值
	 * @param strMark 分隔符
	 * @return 返回分割后的值集合
	 */
	public static String[] toSplitString(String strer, String strMark) {
		// Null or blank input gives null, not an empty array. strMark is a set of delimiter
		// characters, and runs of them yield no empty tokens, so "a,,b" gives {"a","b"}.
		String rea[];
		if (strer == null || strer.trim().equals("")) {
			rea = null;
		} else {
			StringTokenizer st = new StringTokenizer(strer, strMark);
			rea = new String[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				rea[i] = st.nextToken();
				i++;
			}
		}
		return rea;
	}

	/**
	 * 获取分割后的值，分割后个体为数组
	 * @param strer 被分割值
	 * @param strMark 分隔符
	 * @return 返回分割后的值集合
	 */
	public static String[] toSplit(String strer, String strMark) {
		// Only null gives null. Blank text is still tokenized, so " " with "," gives {" "}.
		String reArray[] = null;
		if (strer != null) {
			StringTokenizer st = new StringTokenizer(strer, strMark);
			/* 用于保存结果数组用的list*/
			ArrayList<String> tmpArrayList = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				tmpArrayList.add(st.nextToken());
			}
			reArray = new String[tmpArrayList.size()];
			for (int i = 0; i < tmpArrayList.size(); i++) {
				reArray[i] = tmpArrayList.get(i);
			}
		}
		return reArray;
	}

	@Deprecated
	public static String toReplace(String strer, String strold, Object strnew) {
		return r(strer, strold, String.valueOf(strnew));
	}

	/**
	 * A null replacement object becomes the text "null" through String.valueOf.
	 */
	public static String r(String strer, String strold, Object strnew) {
		return r(strer, strold, String.valueOf(strnew));
	}

	/**
	 * Replaces every literal occurrence with no regex, so r("a.b",".","-") gives "a-b".
	 */
	public static String r(String strer, String strold, String strnew) {
		return strer.replace(strold, strnew);
	}

	/**
	 * Scans left to right for matches that do not overlap, so replacing "aa" with "b" in "aaa"
	 * gives "ba".
	 */
	public static String toReplaces(String strer, String strold, String strnew) {
		StringBuffer sb = new StringBuffer();
		int lengthOfSource = strer.length();// 源字串长度
		int lengthOfOld = strold.length();// 老字串长度
		int posStart = 0;// 开始搜索位置
		int pos;// 搜索到老字串的位置
		while ((pos = strer.indexOf(strold, posStart)) >= 0) {
			sb.append(strer.substring(posStart, pos));
			sb.append(strnew);
			posStart = pos + lengthOfOld;
		}
		if (posStart < lengthOfSource) {
			sb.append(strer.substring(posStart));
		}
		return sb.toString();
	}

	@Deprecated
	public static String toDisp(String strer, String strold, Object strnew) {
		return r(strer, "{$" + strold + "}", String.valueOf(strnew));
	}

	/**
	 * Wraps the name as {$name}, the placeholder form of PATTERN_VAR and the FILENAME templates.
	 * For example, rd(FILENAME_FORMS,"file","x") gives "form.x.xcml".
	 */
	public static String rd(String strer, String strold, Object strnew) {
		return r(strer, "{$" + strold + "}", String.valueOf(strnew));
	}

	public static String rd(String strer, String strold, String strnew) {
		return r(strer, "{$" + strold + "}", strnew);
	}

	/**
	 * Uses {name} without the dollar sign, so rv("{a}","a","1") gives "1".
	 */
	public static String rv(String strer, String strold, Object strnew) {
		return r(strer, "{" + strold + "}", String.valueOf(strnew));
	}

	public static String rv(String strer, String strold, String strnew) {
		return r(strer, "{" + strold + "}", strnew);
	}

	public static String[] push(String ary[], String value) {
		return push(ary, value, false);
	}

	/**
	 * Returns a new array one longer with value at the end. A null or empty value returns the same
	 * array unchanged unless isempty is true.
	 */
	public static String[] push(String ary[], String value, boolean isempty) {
		if (isempty || value != null && !value.equals("")) {
			String[] rea = new String[ary.length + 1];
			int idx;
			// The loop leaves idx at ary.length+1, so rea[idx - 1] is the new last slot.
			for (idx = 1; idx <= ary.length; idx++) {
				rea[idx - 1] = ary[idx - 1];
			}
			rea[idx - 1] = value;
			ary = rea;
		}
		return ary;
	}

	public static String join(String ary[]) {
		return join(ary, ",");
	}

	/**
	 * Null and empty items are skipped. The separator is put before each item, then the first one
	 * is stripped, so {"a","","b"} gives "a,b". All-empty input gives "".
	 */
	public static String join(String ary[], String sbm) {
		String re = "";
		for (String value : ary) {
			if (value != null && !value.equals("")) {
				re += sbm + value;
			}
		}
		if (re.length() > 0) {
			re = re.substring(sbm.length());
		}
		return re;
	}

}
