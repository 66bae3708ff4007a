/*
 * Static helpers convert between the current time, Date objects, "yyyy-MM-dd[ HH:mm:ss]" strings
 * and Unix timestamps in whole seconds, and add days, months or years to a date string. String
 * inputs go through getString2Date or string2number, which pad a bare date to midnight and parse
 * with the per-thread formatter. Numeric inputs go through getNumber2Date, and every toConvert
 * overload ends in toConvert(Date, String). Parse failures print a stack trace and come back as
 * null, an empty string or 0, not as an exception.
 */
package vdcs.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import vdcs.util.utilCommon;

public class utilTime {

	/**
	 * One instance per thread (SimpleDateFormat is not thread-safe) for the static helpers below;
	 * they format and parse in the JVM default time zone.
	 */
	public static final ThreadLocal<SimpleDateFormat> DateFormaterDate = 		new ThreadLocal<SimpleDateFormat>() { protected SimpleDateFormat initialValue() { return new SimpleDateFormat("yyyy-MM-dd"); } };	
	public static final ThreadLocal<SimpleDateFormat> DateFormaterTime = 		new ThreadLocal<SimpleDateFormat>() { protected SimpleDateFormat initialValue() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); } };
	
	public static String DateZone = "0000-00-00";
	
	public static Date getDate(){
		return new Date();
	}
	public static long getTim() {

		// Integer division drops the milliseconds, e.g. 1234567 ms gives 1234 seconds.
		return utilTime.getDate().getTime()/1000;
	}
	
	public static String getTime() {
		return String.valueOf(utilTime.getTim());
	}
	public static String getToday(){
		return utilTime.DateFormaterDate.get().format(utilTime.getDate());
	}
	public static String getNow(){
		return utilTime.DateFormaterTime.get().format(utilTime.getDate());
	}

	/**
	 * 
	* @Title: toConvert 
	* @Description: 
	* 		1. 2011-04-16 10:24:05, yyyy-MM-dd HH:mm:ss
	* 		2. 2011-04-16, yyyy-MM-dd
	* 		3. 10:24:05, HH:mm:ss
	* 		4. 2011-04-16, yyyy-MM-dd
	* 		6. HH:mm:ss
	* 		7. MM-dd
	* 		8. yyyy-MM
	* 		10. yyyyMMddHHmmss	
	* 		11. yyyy年MM月dd日 HH时mm分ss秒
	* 		12. yyyy-MM-dd HH:mm
	* 		13. MM-dd HH:mm
	* 		其他: yyyy-MM-dd HH:mm:ss
	* 
	* @param strer 秒數
	* @param strtype 格式編號
	* @return String
	 */
	public static String toConvert(long strer, int strtype) {
		return utilTime.toConvert(utilTime.getNumber2Date(strer), strtype);
	}
	public static String toConvert(String strer, int strtype) {
		return utilTime.toConvert(utilTime.getString2Date(strer), strtype);
	}
	/**
	 * Codes 2 and 4 share a pattern, as do 3 and 6, and any code not listed (5 or 9, for example)
	 * falls back to the full date-time pattern.
	 */
	public static String toConvert(Date strDate, int strtype) {
		String tmpFmt = "";
		
		switch(strtype){
			case 1:
				tmpFmt = "yyyy-MM-dd HH:mm:ss";
				break;
			case 2:
			case 4:
				tmpFmt = "yyyy-MM-dd";
				break;
			case 3:
			case 6:
				tmpFmt = "HH:mm:ss";
				break;	
			case 7:
				tmpFmt = "MM-dd";
				break;
			case 8:
				tmpFmt = "yyyy-MM";
				break;
			case 10:
				tmpFmt = "yyyyMMddHHmmss";
				break;		
			case 11:
				tmpFmt = "yyyy年MM月dd日 HH时mm分ss秒";
				break;
			case 12:
				tmpFmt = "yyyy-MM-dd HH:mm";
				break;			
			case 13:
				tmpFmt = "MM-dd HH:mm";
				break;
			case 44:
				tmpFmt = "yyyy年MM月ddd";
				break;			
				
			default:
				tmpFmt = "yyyy-MM-dd HH:mm:ss";
		}
		
		return utilTime.toConvert(strDate, tmpFmt);
	}
	public static String toConvert(long strer, String fmt) {
		return utilTime.toConvert(utilTime.getNumber2Date(strer), fmt);
	}
	public static String toConvert(String strer, String fmt) {
		return utilTime.toConvert(utilTime.getString2Date(strer), fmt);
	}
	/**
	 * A new SimpleDateFormat is built on each call, so an arbitrary pattern never touches the
	 * shared per-thread formatters; a null date yields an empty string.
	 */
	public static String toConvert(Date strDate, String fmt) {
		String re = "";
		// 2011-04-16 10:24:05, yyyy-MM-dd HH:mm:ss
		// 2011-04-16, yyyy-MM-dd
		// 10:24:05, HH:mm:ss
		if(fmt == null){
			fmt = "yyyy-MM-dd HH:mm:ss";
		}
		
		if(strDate != null){
			re = new SimpleDateFormat(fmt).format(strDate);
			
		}
		return re;
	}
	
	public static Date getNumber2Date(long strnum) {
		Date reDate = new Date();
		// The input is in seconds and Date wants milliseconds, so 90 becomes 90000 ms.
		reDate.setTime(strnum * 1000);
		return reDate;		
	}
	
	public static Date getString2Date(String strer) {
		Date reDate = null;
		String s = strer;
		// A value with no space is a bare date and is padded to midnight, so "2013-03-26" is
		// parsed as "2013-03-26 00:00:00" with the full date-time pattern.
		if(strer.indexOf(" ") < 0){
			s = strer + " 00:00:00";
		}
		try {
			reDate = utilTime.DateFormaterTime.get().parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reDate;		
	}
	
	
	/**
	 * 
	* @Title: getNumber2String 
	* @Description: 
	* 對應 string2number(String time)
	* @param num
	* @return String
	 */
	public static String getNumber2String(long num) {
		return utilTime.number2string(num);
	}
	public static String number2string(long num) {
		Date _date = new Date();
		_date.setTime(num * 1000);
		return utilTime.DateFormaterTime.get().format(_date);
	}
	public static String date2string(Date strDate){
		return utilTime.DateFormaterTime.get().format(strDate);
	}	
	public static long date2number(Date strDate){
		return strDate == null ? 0 : strDate.getTime() / 1000;
	}	
	
	
	public static long getString2Number(String time) {
		return utilTime.string2number(time);
	}
	public static long string2number(String time) {
		Date dat = null;
		
		// 只有日期時補上時間
		String s = time; 
		if(time.indexOf(" ") < 0){
			s = time + " 00:00:00";
		}
		
		
		try {
			dat = utilTime.DateFormaterTime.get().parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 0 marks an unparsable string, which toDateAdd screens out with its > 10000 check.
		return dat == null ? 0 : dat.getTime() / 1000;
	}	
	
	/**
	 * 
	* @Title: toDateAdd 
	* @Description: 
	*		日期加法計算
	*		參數:	strDate= 2013-03-26
	*			strInterval= d, m, y
	*			strNumber= 1
	* @param strDate
	* @param strInterval
	* @param strNumber
	* @return String
	 */
	public static String toDateAdd(String strDate, String strInterval, int strNumber) {
		String re = "";
		
		long tmpnumber = utilTime.getString2Number(strDate);
		// A date that fails to parse, or any interval other than y, d or m, leaves the result
		// empty.
		if(tmpnumber > 10000){
			if(strInterval.equals("y")){
				long tmpplus = strNumber * 365 * 24 * 60 * 60;
				re = utilTime.toConvert(tmpnumber + tmpplus, 2);
				
			}else if(strInterval.equals("d")){
				// Each day adds 86400 seconds, so "2013-03-26" with 1 gives "2013-03-27",
				// formatted with code 2.
				long tmpplus = strNumber * 24 * 60 * 60;
				re = utilTime.toConvert(tmpnumber + tmpplus, 2);
				
			}else if(strInterval.equals("m")){
				String[] aryDate = strDate.split("-");
				int tmpyear = utilCommon.toInt(aryDate[0]);
				int tmpmonth = utilCommon.toInt(aryDate[1]);
				
				// Whole years carry first, then the leftover months, with one more carry past
				// December: "2013-11-26" plus 3 gives 2013 and month 14, then 2014 and 2, i.e.
				// "2014-02-26".
				tmpyear = tmpyear + strNumber / 12;
				tmpmonth = tmpmonth + strNumber - strNumber / 12 * 12;
				if(tmpmonth > 12){
					tmpyear ++;
					tmpmonth = tmpmonth - 12;
				}
				
				// The Calendar starts at the current instant, and only its year, month and day are
				// overwritten; code 2 drops the time part.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, tmpyear);
				c.set(Calendar.MONTH, tmpmonth -1);
				c.set(Calendar.DAY_OF_MONTH, utilCommon.toInt(aryDate[2]));
				
				re = utilTime.toConvert(c.getTime(), 2);
			}
		} // END if
		
		return re;
	}
	
} // END class
