/*
 * Captures one instant when an instance is built and returns it as a Date, Unix seconds, date and
 * date-time strings or numeric calendar fields. A stopwatch measures milliseconds since
 * construction. Only the static getTime and the two elapsed-time methods return values that change
 * after construction.
 */
package vdcs.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

import vdcs.util.utilCommon;

public class utilTimer {
	public static final ThreadLocal<SimpleDateFormat> DateFormaterDate = 		new ThreadLocal<SimpleDateFormat>() { protected SimpleDateFormat initialValue() { return new SimpleDateFormat("yyyy-MM-dd"); } };	
	public static final ThreadLocal<SimpleDateFormat> DateFormaterTime = 		new ThreadLocal<SimpleDateFormat>() { protected SimpleDateFormat initialValue() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); } };
	
	protected Date _date = new Date();
	protected long _timer = _date.getTime()/1000;
	/**
	 * Taken at construction, so getExecute and getExec measure from when the object was built.
	 */
	protected long _time_start = System.currentTimeMillis(); 
	

	protected String _var_today = DateFormaterDate.get().format(_date);
	protected String _var_now = DateFormaterTime.get().format(_date);
	
	protected int _timezone = 8;
	
	
	public static long getTime(){
		return System.currentTimeMillis();
	}
	public int getTimezone(){
		return _timezone;
	}
	public String getNow(){return _var_now;}
	public String getToday(){return _var_today;}
	
	//weekday, u (1 = 周一 ... 7 = 周日)
	public int getInt(String fmt){
		// The snapshot is formatted with the pattern before conversion, e.g. "MM" on a March
		// snapshot gives "03".
		SimpleDateFormat sf = new SimpleDateFormat(fmt);
		return utilCommon.toInt(sf.format(_date));
	}

	public int getWeeks(){
		return this.getInt("u");
	}
	public int getMonth(){
		return this.getInt("MM");
	}
	
	public int getYear(){
		return this.getInt("yyyy");
	}	
	
	public Date getDate(){
		return _date;
	}
	
	public long getTim(){
		return _date.getTime()/1000;
	}
	public long getTimer(){
		return _timer;
	}
	public long getNum(){
		
		return _date.getTime()/1000;
	}
	public String getNumber(){
		return String.valueOf(this.getNum());
	}	
	
	public long getExecute(){
		return System.currentTimeMillis() - _time_start; // 計算時間差異(毫秒)
	}
	public String getExec(){
		return String.valueOf((System.currentTimeMillis() - _time_start) / 1000.0); // 計算時間差異(毫秒/1000.0=秒)
	}	
	
}
