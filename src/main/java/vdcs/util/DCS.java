/*
 * Static helpers shared across the package: the current time as milliseconds, seconds and
 * formatted text, URL and path joining, and logging that forwards to VDCSLog or standard output.
 * It extends utilCommon, so calls such as ins() are inherited, while formatting and URL encoding
 * are handed to utilTime and utilCode.
 */
package vdcs.util;

import java.util.Date;

public class DCS extends utilCommon{

	public static boolean ISINIT = false;
	public static String PATH_ROOT = "/";
	
	public static long sys_timem()
	{
		return System.currentTimeMillis();
	}

	public static Date sys_Date()
	{
		return new Date(sys_timem());
	}
	
	public static String sys_date()
	{
		return utilTime.toConvert(sys_Date(),2);
	}
	
	public static String sys_time()
	{
		return utilTime.toConvert(sys_Date(),1);
	}
	
	public static long timestamp()
	{
		// Whole seconds, truncated: 12,345 ms gives 12.
		return sys_timem()/1000;
	}
	
	public static String timestampString()
	{
		return String.valueOf(timestamp());
	}

	public static long tim()
	{
		return utilTime.getTim();
	}
	
	public static long timer()
	{
		return utilTime.getTim();
	}

	public static String timec(long tim)
	{
		return utilTime.toConvert(tim, "yyyy-MM-dd HH:mm:ss");
	}

	public static String timec(long tim, String fmt)
	{
		return utilTime.toConvert(tim, fmt);
	}
	
	public static String url(String url)
	{
		return url(url, "");
	}
	public static String url(String s, String baseurl)
	{
		// Text with "://" after its first character is kept as an absolute URL; otherwise baseurl
		// is prefixed and one leading "/" dropped, so url("/img/a.png", "static/") gives
		// static/img/a.png.
		if (ins(s, "://")<=0) s = baseurl + (s.startsWith("/")?s.substring(1):s);
		return s;
	}

	
	public static String urlLink(String re, String params)
	{
		return utilCode.urlLink(re, params);
	}

	public static String urlLink(String re, utilTree params)
	{
		return utilCode.urlLink(re, params);
	}

	public static String urlEncode(String re)
	{
		return utilCode.urlEncode(re);
	}

	public static String urlDecode(String re)
	{
		return utilCode.urlDecode(re);
	}
	
	public static boolean isURL(String url)
	{
		return ins(url, "://")>0;
	}
	
	public static String toPath(String dirpath)
	{
		// Plain concatenation with no separator check: with PATH_ROOT "/", toPath("data") gives
		// /data.
		return PATH_ROOT + dirpath;
	}
	
    public static void log(Object msg)
    {
    	VDCSLog.log(msg);
    	
    }

    public static void log(String type, Object msg)
    {
    	VDCSLog.log(type, msg);
    }

    public static void logFile(String file, Object msg)
    {

    	// Logs under the type "note".
    	VDCSLog.logFile(file, "note", msg);
    }

    public static void logFile(String file, String type, Object msg)
    {

    	VDCSLog.logFile(file, type, msg);
    }
	
	public static void logs(Object msg)
	{
		// Writes to standard output instead of VDCSLog.
		System.out.println(msg);
	}

}
