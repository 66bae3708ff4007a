/*
 * Regex helpers for filling in, removing or converting placeholder markers in strings. getPattern
 * keeps compiled patterns in a static map shared by all callers, keyed by the regex text and
 * compiled with DOTALL and CASE_INSENSITIVE. The replace and displace filters take each match, use
 * capture group 1 as a key into a utilTree, and swap the whole matched text (group 0) for that
 * item's value via utilCommon.r. toClear and toConvertValue reuse the same cached patterns.
 */
package vdcs.util.code;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vdcs.util.utilCommon;
import vdcs.util.utilTree;

/**
 * 正则工具类
 */
public class utilRegex {
	
	public static Map<String, Pattern> mapPatterns = new HashMap<String, Pattern>();
	
	/**
	 * The second lookup inside the lock means two threads that miss at the same time do not both
	 * compile and store the same regex.
	 */
	public static Pattern getPattern(String strRegex) {
		Pattern p = mapPatterns.get(strRegex);
		if(p == null) {
			synchronized (mapPatterns) {
				p = mapPatterns.get(strRegex);
				if(p == null) {
					p = Pattern.compile(strRegex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
					mapPatterns.put(strRegex,p);
				}
			} 
		}
		return p;
	}
	
	/**
	 * 获取 PatternMatcher 对象
	 * @param strer
	 * @param strRegex
	 * @return
	 */
	public static Matcher toPatternMatcher(String strer, String strRegex) {
		// Unlike getPattern, this compiles a fresh pattern each time with no flags, so matching is
		// case-sensitive and "." does not match newlines.
		return Pattern.compile(strRegex).matcher(strer);
	}
	
	/**
	 * 用记录集的item域，替换字符串中以正则表达式表示的标识，然后返回结果
	 * @param strer
	 * @param strTree
	 * @param strRegex
	 * @return
	 */
	public static String toReplaceFilter(String strer, utilTree strTree, String strRegex) {
		// A null input gives "", and a null tree returns the input unchanged; the regex must
		// define capture group 1 as the key.
		if(strer == null) {
			strer = "";
		} else if(strTree != null) {
			String re = strer;
			Matcher m = getPattern(strRegex).matcher(strer);
			// The matcher scans the original string while the replacements build up in re, so
			// inserted values are never rescanned.
			while (m.find()) {
				re = utilCommon.r(re, m.group(0), strTree.getItem(m.group(1)));
			}
			strer = re;
		}
		return strer;
	}
	/**
	 * 用记录集的item域，替换字符串中以正则表达式表示的标识，然后返回结果
	 * @param strer
	 * @param strTree
	 * @return
	 */
	public static String toReplacePre(String strer, utilTree strTree) {
		return toReplaceFilter(strer, strTree, utilCommon.PATTERN_PRE);
	}
	/**
	 * 用记录集的item域，替换字符串中以正则表达式表示的标识，然后返回结果
	 * @param strer
	 * @param strTree
	 * @return
	 */
	public static String toReplaceVar(String strer, utilTree strTree) {
		return toReplaceFilter(strer, strTree, utilCommon.PATTERN_VAR);
	}
	
	/**
	 * 用记录集的item域，替换字符串中以正则表达式表示的标识，然后返回结果<br>
	 * 如果记录集的item域没有对应的标示，那么将不进行替换
	 * @param strer
	 * @param strTree
	 * @param strRegex
	 * @return
	 */
	public static String toDisplaceFilter(String strer, utilTree strTree, String strRegex) {
		if(strer == null) {
			strer = "";
		} else if(strTree != null) {
			String re = strer;
			Matcher m = getPattern(strRegex).matcher(strer);
			while (m.find()) {
				// Only keys the tree actually holds are replaced; markers for unknown keys stay in
				// the text as they were.
				if(strTree.isItem(m.group(1))) {
					re = utilCommon.r(re, m.group(0), strTree.getItem(m.group(1)));
				}
			}
			strer = re;
		}
		return strer;
	}
	
	/**
	 * 去除strer字符串中含有的正则表达式表示的变量，然后返回。
	 * @param strer 
	 * @param strRegex 
	 * @return
	 */
	public static String toClear(String strer, String strRegex) {
		String re;
		if(strer == null) {
			re =  "";
		} else {
			re = strer;
			Matcher m = getPattern(strRegex).matcher(strer);
			while (m.find()) {
				re = utilCommon.r(re, m.group(0), "");
			}
		}
		return re;
	}
	
	/**
	 * 提取以正则表达式描述的变量，然后用strValue的值替换strer相应的位置。举例：<br>
	 * toConvertValue("abc","[ab]","@1") -> "@1@1c" <br>
	 * toConvertValue("{k:abc}","\\{\\S+?:([^\\}]+)\\}","@1") -> "@1"
	 * @param strer
	 * @param strRegex
	 * @param strValue
	 * @return
	 */
	public static String toConvertValue(String strer, String strRegex, String strValue) {
		// strer must not be null, since it goes straight to matcher. When nothing matches, the
		// result is "", not the input; otherwise replaceAll substitutes strValue, where $
		// references to groups are expanded. For example, "abc" with "[ab]" and "@1" gives
		// "@1@1c".
		String re = "";
		Matcher m = getPattern(strRegex).matcher(strer);
		if (m.find()) {
			re =  m.replaceAll(strValue);
		}  
		return re;
	}
}
