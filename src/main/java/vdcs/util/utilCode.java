/*
 * Converts strings and numbers for display and transport: width-limited cutting where a Chinese
 * character counts as two, date and number parsing, money, size and distance text, escaping for
 * HTML, form fields, SQL literals, JavaScript and XML, URL encoding and query building, and random
 * digit or character strings. All methods are static. The shared SimpleDateFormat and
 * DecimalFormat are reconfigured on each call and locked with synchronized, so applying a pattern
 * and parsing stay together. Most HTML and form helpers chain utilCommon.r replacements, and the
 * order of those replacements decides what gets escaped twice.
 */
package vdcs.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 转换类
 * @preserve public 
 */
public class utilCode {
	/**
	 * Shared by every toDate call. Each call reapplies its pattern inside a lock on this object,
	 * because a SimpleDateFormat keeps state while parsing.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();
	/**
	 * Shared by toNumber in the same way: it is locked while a pattern is applied and used.
	 */
	private static DecimalFormat numberFormat = new DecimalFormat();
	/**
	 * 截取和长度用的编码: 汉字占两个字节
	 */
	private static final Charset CHARSET_CUT = Charset.forName("GB18030");
	/**
	 * Query-string separators read by urlLink and urlParams. They are public and not final, so
	 * assigning one changes every URL built afterwards.
	 */
	public static String URL_P = "?";
	public static String URL_PS = "&";
	public static String URL_PV = "=";
	/**
	 * 截取
	 * <br>一个汉字的长度等同于两个字母的长度
	 * @param strer  值
	 * @param len  长度
	 * @return 返回被截取字符串
	 */
	public static String toCut(String strer, int len) {
		// The suffix added to cut text is utilCommon.SYMBOL.
		return toCut(strer, len, utilCommon.SYMBOL);
	}
	/**
	 * 截取
	 * <br>一个汉字的长度等同于两个字母的长度
	 * @param strer  值
	 * @param len  长度
	 * @param syb  分隔的符号
	 * @return 返回被截取字符串
	 */
	public static String toCut(String strer, int len, String syb) {
		// A null input becomes "". The text also comes back unchanged when len is below 1 or is at
		// least twice the character count.
		if (strer == null) {
			strer = "";
		}else if (len >= 1 && len < strer.length() * 2) {
			byte[] tmpByte;/*字节*/
			tmpByte = strer.getBytes(CHARSET_CUT);/*获取字节*/
			// Text is cut only when its GB18030 byte width exceeds len. For example, "abc" with
			// len 3 comes back as it is, with no suffix.
			if (len < tmpByte.length) {/*判断是否有超过定义长度*/
				// The literal text "null" passed as a suffix is swapped for SYMBOL.
				if (syb.equals("null"))
					syb = utilCommon.SYMBOL;
				int tmpnum = len;/* 剩余长度计数*/
				int tmpindex = 0;/*取的字节编号*/
				/* 一个汉字的长度等同于两个字母的长度 */
				while (tmpnum > 0 && tmpindex <= tmpByte.length) {/*在符合长度或者字节数小于长度满足条件*/
					// In GB18030 a byte with the high bit set, which is negative in Java, starts a
					// two-byte unit (a Chinese character, or half of a four-byte one) that counts
					// as width two; any other byte counts one. For example, "abcdef" with len 3
					// gives "abc" plus the suffix.
					if (tmpByte[tmpindex] < 0) {
						tmpnum -= 2;/*如果是汉字*/
						tmpindex += 2;/*如果是汉字*/
					}else{
						tmpnum -= 1;/*如果是英文*/
						tmpindex += 1;/*如果是英文*/
					}
				}
				// Builds the result from the bytes consumed. A two-byte character that overruns
				// the remaining width is still taken whole, because tmpnum can go from 1 to -1.
				// For example, "a中b" with len 2 gives "a中" plus the suffix.
				String re = new String(tmpByte, 0, tmpindex, CHARSET_CUT);
				// The suffix is added only when some bytes were left out.
				if (tmpByte.length > tmpindex) {
					re += syb;
				}
				strer = re;
			}
		}
		return strer;
	}

	/**
	 * 字符串的长度
	 * <br>一个汉字的长度等同于两个字母的长度
	 * @param str  字串
	 * @return 返回字串的长度
	 */
	public static int toLength(String str) {
		// Counts bytes in GB18030, so a Chinese character counts as two.
		return str.getBytes(CHARSET_CUT).length;
	}

	public static java.util.Date toDate(String str) {
		return toDate(str, null);
	}

	/**
	 * A null pattern means "yyyy-MM-dd". Non-lenient parsing rejects out-of-range fields, such as
	 * month 13, instead of rolling them over. On a ParseException the error goes to
	 * VDCSException.eUtil, and if that call returns, null is returned.
	 */
	public static java.util.Date toDate(String str, String fmtPattern) {
		Date reDate = null;
		if (fmtPattern == null) {
			fmtPattern = "yyyy-MM-dd";
		}
		synchronized (dateFormat) {
			dateFormat.applyPattern(fmtPattern);
			dateFormat.setLenient(false);
			try {
				reDate = dateFormat.parse(str);
			} catch (ParseException e) {
				VDCSException.eUtil(e, str);
			}
			return reDate;
		}
	}

	public static Number toNumber(String str) {
		return toNumber(str, null);
	}

	/**
	 * Null input returns the Integer 0. DecimalFormat.parse returns a Long for whole values and a
	 * Double otherwise, so "12" gives 12L and "12.5" gives 12.5. Parsing stops at the first
	 * character it cannot use, so "12abc" gives 12. Text with no leading number goes to eUtil, and
	 * 0 is returned if that call returns.
	 */
	public static Number toNumber(String str, String fmtPattern) {
		Number re = 0;
		if (str == null) {
		} else {
			if (fmtPattern == null) {
				fmtPattern = "###########.##";
			}
			synchronized (numberFormat) {
				numberFormat.applyPattern(fmtPattern);
				try {
					re = numberFormat.parse(str);
				} catch (ParseException e) {
					VDCSException.eUtil(e, str);
				}
			}
		}
		return re;
	}

	public static double toPrice(String str) {
		return toNumber(str, null).doubleValue();
	}

	/**
	 * This and toEmoney both truncate to two decimals through toNumberString, so 9.999 gives
	 * "9.99".
	 */
	public static String toMoney(double value) {
		return utilCode.toNumberString(value, 2);
	}

	public static String toEmoney(double value) {
		return utilCode.toNumberString(value, 2);
	}

	public static String toNumberString(double value, int len) {
		// Plain notation, never 'E', so 12345678.9 stays "12345678.9".
		String tmp = utilMath.double_string(value);
		String re = tmp;
		// Truncates and never rounds or pads. 3.14159 with len 2 gives "3.14", and 2.5 stays
		// "2.5". A whole number such as 1.0E7 comes as "10000000", without a dot.
		if (tmp.lastIndexOf(".") > -1 && tmp.length() - tmp.lastIndexOf(".") - 1 > len) {
			// The check above guarantees a dot and more than len fraction digits, so aryNum[1]
			// holds at least len characters.
			String aryNum[] = tmp.split("\\.");
			tmp = aryNum[0] + "." + aryNum[1].substring(0, len);
			re = tmp;
		}
		return re;
	}

	/**
	 * Each step applies only when the value is strictly above 1024. It then divides by 1024 and
	 * passes the result through toNumber, which turns whole values into Long. For example, 1024
	 * stays "1024B", 2048 gives "2KB" and 1536 gives "1.5KB".
	 */
	public static String toSize(long value) {
		String re = "" + value + "B";
		double tmpSize = value;
		if (tmpSize > 1024) {
			tmpSize = tmpSize / 1024;
			re = String.valueOf(utilCode.toNumber(String.valueOf(tmpSize))) + "KB";
		}
		if (tmpSize > 1024) {
			tmpSize = tmpSize / 1024;
			re = String.valueOf(utilCode.toNumber(String.valueOf(tmpSize))) + "MB";
		}
		return re;
	}

	public static String toDistance(int value) {
		return toDistance(value, 2);
	}
	
	/**
	 * Values up to and including 1000 stay in metres, so 1000 gives "1000m". Larger values are
	 * divided by 1000 with scale passed to utilMath.double_div, then given the "km" suffix.
	 */
	public static String toDistance(int value, int scale) {
		String re = String.valueOf(value) + "m";
		if (value > 1000) {
			re = utilMath.double_string(utilMath.double_div(value, 1000.0, scale)) + "km";
		}
		return re;
	}


	public static String toHTML(String strer) {
		return toHTML(strer, 1, 0);
	}

	public static String toHTML(String strer, int type) {
		return toHTML(strer, type, 0);
	}

	/**
	 * Cutting runs after escaping, so each entity counts at its full length; for example, &quot;
	 * counts as six.
	 */
	public static String toHTML(String strer, int type, int cute) {
		String re;
		if (strer == null) {
			re = "";
		} else {
			re = strer.trim();
			// Quotes, backslash and angle brackets are escaped before the type step, so the &nbsp;
			// and <br> inserted there keep their markup.
			re = utilCommon.r(re, "'", "&#39;");
			re = utilCommon.r(re, "\"", "&quot;");
			re = utilCommon.r(re, "\\", "&#92;");
			re = utilCommon.r(re, "<", "&lt;");
			re = utilCommon.r(re, ">", "&gt;");
			// Type 0 only escapes. Type 1 turns tabs into &nbsp; and drops line breaks. Type 2
			// keeps lines as <br> plus NEWLINE.
			switch (type) {
			case 1:
				re = utilCommon.r(re, "\t", "&nbsp;");
				re = utilCommon.r(re, "\n", "");
				re = utilCommon.r(re, "\r", "");
				break;
			case 2:
				re = utilCommon.r(re, "\t", "&nbsp; &nbsp; &nbsp; &nbsp; ");
				re = utilCommon.r(re, "\n", "<br>" + utilCommon.NEWLINE);
				re = utilCommon.r(re, "\r", "");
				break;
			// Type 0, or any other type, leaves the escaped text as it is.
			case 0:
			}
			if (cute > 0) {
				re = utilCode.toCut(re, cute);
			}
		}
		return re;
	}

	public static String toHTMLTag(String strer) {
		return toHTML(strer, 0, 0);
	}

	public static String toHTMLText(String strer) {
		return toHTML(strer, 1, 0);
	}

	public static String toHTMLText(String strer, int cute) {
		return toHTML(strer, 1, cute);
	}

	public static String toHTMLExplain(String strer) {
		return toHTML(strer, 2, 0);
	}

	public static String toHTMLExplain(String strer, int cute) {
		return toHTML(strer, 2, cute);
	}

	public static String toHTMLRemark(String strer) {
		return toHTMLRemark(strer, 0);
	}

	/**
	 * Only whitespace is converted here. Markup in the input is not escaped, unlike toHTML.
	 */
	public static String toHTMLRemark(String strer, int cute) {
		String s;
		if (strer == null || strer.equals("")) {
			s = "";
		}else {
			String re = strer.trim();
			// Cutting runs before line conversion, so the inserted <br> and &nbsp; are never
			// counted or cut.
			if (cute > 0) {
				re = utilCode.toCut(re, cute);
			}
			re = utilCommon.r(re, "\t", "&nbsp; &nbsp; &nbsp; &nbsp; ");
			re = utilCommon.r(re, "\n", "<br>" + utilCommon.NEWLINE);
			re = utilCommon.r(re, "\r", "");
			s = re;
		}
		return s;
	}

	/**
	 * Quotes, backslash and angle brackets become entities, but "&" is kept. Null and empty input
	 * both give "".
	 */
	public static String toFormInput(String strer) {
		if (strer == null || strer.equals("")) {
			return "";
		}else {
			String re = strer.trim();
			re = utilCommon.r(re, "'", "&#39;");
			re = utilCommon.r(re, "\"", "&quot;");
			re = utilCommon.r(re, "\\", "&#92;");
			re = utilCommon.r(re, "<", "&lt;");
			re = utilCommon.r(re, ">", "&gt;");
			return re;
		}
	}

	/**
	 * "&" is replaced first, so the entities added afterwards are not escaped again: "<" becomes
	 * "&lt;", not "&amp;lt;". A backslash is kept as it is.
	 */
	public static String toFormTextarea(String strer) {
		if (strer == null || strer.equals("")) {
			return "";
		}else {
			String re = strer.trim();
			re = utilCommon.r(re, "&", "&amp;");
			re = utilCommon.r(re, "'", "&#39;");
			re = utilCommon.r(re, "\"", "&quot;");
			re = utilCommon.r(re, "<", "&lt;");
			re = utilCommon.r(re, ">", "&gt;");
			return re;
		}
	}

	public static String toFormHidden(String strer) {
		return toFormInput(strer);
	}

	public static String toFormValue(String strer) {
		return toFormInput(strer);
	}

	public static String toFormEditor(String strer) {
		return toFormEditor(strer, 0);
	}

	public static String toFormEditor(String strer, int type) {
		if (strer == null || strer.equals("")) {
			return "";
		}else {
			String re = strer.trim();
			re = utilCommon.r(re, "'", "&#39;");
			re = utilCommon.r(re, "\"", "&quot;");
			re = utilCommon.r(re, "<", "&lt;");
			re = utilCommon.r(re, ">", "&gt;");
			re = utilCommon.r(re, "\\", "&#92;");
			// Backslashes were already turned into &#92; above, so the backslash added here for
			// each newline stays literal as the two characters \n.
			re = utilCommon.r(re, "\n", "\\n");
			re = utilCommon.r(re, "\r", "");
			return re;
		}
	}

	public static String toFormEditorHTML(String strer) {
		return toFormEditorHTML(strer, 0);
	}

	/**
	 * Escapes for a JavaScript string literal instead of HTML. The backslash goes first so that
	 * the backslashes added before "/", quotes and "n" are not doubled. "/" becomes "\/". Only
	 * null gives "" early.
	 */
	public static String toFormEditorHTML(String strer, int type) {
		if (strer == null) {
			return "";
		}else {
			String re = strer.trim();
			re = utilCommon.r(re, "\\", "\\\\");
			re = utilCommon.r(re, "/", "\\/");
			re = utilCommon.r(re, "'", "\\'");
			re = utilCommon.r(re, "\"", "\\\"");
			re = utilCommon.r(re, "\n", "\\n");
			re = utilCommon.r(re, "\r", "");
			return re;
		}
	}

	/**
	 * The backslash is doubled before quotes are escaped, so "it's" gives "it\'s" and "a\b" gives
	 * "a\\b". Null gives "".
	 */
	public static String toSQL(String strer) {
		String s;
		if (strer == null) {
			s = "";
			return s;
		}else {
			s = utilCommon.r(strer, "\\", "\\\\");
			s = utilCommon.r(s, "'", "\\'");
		}
		return s;
	}

	/**
	 * Uses the same order as toSQL, then escapes double quotes, turns a line feed into the two
	 * characters \n and drops carriage returns.
	 */
	public static String toJS(String strer) {
		String s;
		if (strer == null) {
			s = "";
		}else {
			s = utilCommon.r(strer, "\\", "\\\\");
			s = utilCommon.r(s, "'", "\\'");
			s = utilCommon.r(s, "\"", "\\\"");
			s = utilCommon.r(s, "\n", "\\n");
			s = utilCommon.r(s, "\r", "");
		}
		return s;
	}

	/**
	 * The value is wrapped in CDATA when it contains any of < > & ' " CR or LF, and the check is
	 * skipped when it already starts with the opener or ends with the closer. For example, "a<b"
	 * gives "<![CDATA[a<b]]>".
	 */
	public static String toXMLValue(String strer) {
		String re = strer;
		if (!re.startsWith("<![CDATA[") && !re.endsWith("]]>")) {
			if ((re.indexOf("<") > -1) || (re.indexOf(">") > -1) || (re.indexOf("&") > -1) || (re.indexOf("'") > -1) || (re.indexOf("\"") > -1) || (re.indexOf("\r") > -1) || (re.indexOf("\n") > -1)) {
				re = "<![CDATA[" + re + "]]>";
			}
		}
		return re;
	}

	/**
	 * Uses CHARSET_ENCODE with form encoding, so "a b" gives "a+b". If the charset is unsupported,
	 * "" is returned after eUtil, if that call returns.
	 */
	public static String urlEncode(String str) {
		String re = "";
		try {
			re = URLEncoder.encode(str, utilCommon.CHARSET_ENCODE);
		} catch (UnsupportedEncodingException e) {
			VDCSException.eUtil(e, str);
		}
		return re;
	}

	public static String urlDecode(String str) {
		String re = "";
		try {
			re = URLDecoder.decode(str, utilCommon.CHARSET_ENCODE);
		} catch (UnsupportedEncodingException e) {
			VDCSException.eUtil(e, str);
		}
		return re;
	}

	/**
	 * ins returns 0 when "://" is absent, so such a value counts as relative. Its leading slash is
	 * dropped before baseurl is prepended, so "/a" with base "site/" gives "site/a".
	 */
	public static String url(String s, String baseurl) {
		if (utilCommon.ins(s, "://") <= 0) {
			s = baseurl + (s.startsWith("/")?s.substring(1):s);
		}
		return s;
	}

	public static String urlLink(String url, utilTree tParam) {
		return urlLink(url, urlParams(tParam));
	}

	/**
	 * A "?" is added when the url has none. Otherwise "&" is added unless the url already ends in
	 * "?" or "&". For example, "p" gives "p?a=1", "p?x=1" gives "p?x=1&a=1" and "p?" gives
	 * "p?a=1". Null or empty params leave the url untouched.
	 */
	public static String urlLink(String url, String params) {
		if (params != null && !params.equals("")) {
			String r1 = utilCommon.right(url, 1);
			if (utilCommon.ins(url, URL_P) < 1) {
				url += URL_P;
			}else if (!r1.equals(URL_PS) && !r1.equals(URL_P)) {
				url += URL_PS;
			}
			url += params;
		}
		return url;
	}

	/**
	 * doBegin must come before the loop. Each item's key and encoded value are read, then doMove
	 * advances. Keys are not encoded. The leading "&" is removed at the end, so items a=1 and b="x
	 * y" give "a=1&b=x+y".
	 */
	public static String urlParams(utilTree tParam) {
		String params = "";
		int param_count;
		if (tParam == null) {
			param_count = 0;
		} else {
			param_count = tParam.getCount();
		}
		if (param_count > 0) {
			tParam.doBegin();
			for (int t = 0; t < param_count; t++) {
				params += URL_PS + tParam.getItemKey() + URL_PV + utilCode.urlEncode(tParam.getItemValue());
				tParam.doMove();
			}
			params = params.substring(1);
		}
		return params;
	}

	/**
	 * tmpint1 becomes 10^(len-1). tmpn, forced to at least 1, becomes the leading digit, and a
	 * random remainder below tmpint1 fills the rest. For example, len 3 gives tmpn 1 or 2 and a
	 * result from 100 to 299.
	 */
	public static String getRandNum(int len) {/* 随机数*/
		Random ran1 = new SecureRandom();/* 随机*/
		int tmpint1 = 1;/* 临时数字1*/
		for (int i = 1; i < len; i++) {/* 将随机长度的数字变成限制长度内的随机数*/
			tmpint1 = tmpint1 * 10;/* 临时数字1乘10*/
		}
		int tmpn = Math.abs(ran1.nextInt() % len);/*绝对值*/
		if (tmpn < 1) {
			tmpn = 1;
		}
		int tmpint2 = tmpint1 * tmpn;/*临时数字2*/
		return String.valueOf(Math.abs(ran1.nextInt() % tmpint1) + tmpint2);
	}

	public static String getRandom(int len) {
		return getRandom(0, len);
	}

	/**
	 * Type 0 uses 10 digits. Type 1 adds lowercase letters for 36 characters, type 2 adds
	 * uppercase for 62, and type 3 or above adds 26 symbols for 88. Each character is picked by
	 * the absolute remainder of nextInt. A len of 0 or less gives "".
	 */
	public static String getRandom(int type, int len) {
		String re = "";
		String tmpchars = "0123456789";
		if (type > 0) {
			tmpchars += "abcdefghijklmnopqrstuvwxyz";
			if (type > 1) {
				tmpchars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			}
			if (type > 2) {
				tmpchars += "~!@#$%^&*?:;,.+=/\\(){}<>[]";
			}
		}
		int n;
		int tmplength = tmpchars.length();
		Random ran1 = new SecureRandom();
		for (int i = 0; i < len; i++) {
			n = Math.abs(ran1.nextInt() % tmplength);
			re += tmpchars.substring(n, n + 1);
		}
		return re;
	}
}
