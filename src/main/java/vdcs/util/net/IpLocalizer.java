/*
 * Looks up a two-part location record for an IPv4 address from the classpath resource "/ip.dat",
 * which holds "start|end|part1|part2" lines. The search overloads turn the address into a number
 * with utilIP.toLong and pass it to search(long). On the first call, search(long) runs init, which
 * loads the resource into two parallel static arrays. locate then scans every range and picks the
 * narrowest one that contains the address. A lookup with no match returns null.
 */
package vdcs.util.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * IpLocalizer 客户端IP定位   
 */
abstract class IpLocalizer {

	public IpLocalizer() {
	}

	// 版本号
	private static final int major = 1;
	private static final int mimor = 0;
	private static final int revision = 1;

	private static final String IPDAT = "/ip.dat";

	private static Object lock = new Object();
	/**
	 * Each row is an inclusive {start, end} pair, and row i belongs to the same line as
	 * address[i].
	 */
	private static long[][] iptable = null;
	private static String[][] address = null;
    private static Logger logger = Logger.getLogger(IpLocalizer.class.getName());

	/**
	 * Joins major, mimor and revision with dots, giving "1.0.1".
	 */
	public static String getVersion() {
		return String.valueOf(major) + "." + String.valueOf(mimor) + "."
				+ String.valueOf(revision);
	}

	public static int getMajor() {
		return major;
	}

	public static int getMinor() {
		return mimor;
	}

	public static int getRevision() {
		return revision;
	}

	public static String[] search(HttpServletRequest request) {
		return search(utilIP.toLong(request.getRemoteAddr()));
	}

	public static String[] search(String ip) {
		return search(utilIP.toLong(ip));
	}

	public static String[] search(long ip) {
		
		if(null == iptable || null == address) {
			init();
		}
		String[] addr = null;
		int op = locate(ip);
		// locate returns -1 when no range holds ip, so addr stays null.
		if(op >= 0 && op <address.length) {
			addr = address[op];
		}
		
     	return addr;
     }	
	
	private static synchronized void init() {
            // search checks the arrays without holding a lock, so a second caller can get here
            // after the first has loaded them; this check keeps the file from being parsed twice.
            if(null != iptable && null != address) {
                            return;
            }
            
            
            ArrayList iptmp = new ArrayList();
            ArrayList addtmp = new ArrayList();
            
            try {
            	InputStream is = IpLocalizer.class.getResourceAsStream(IPDAT);
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                
                while(true) {
                	int len = is.read(buffer, 0, buffer.length);
                	if(len == -1) {
                		break;
                	}
                	baos.write(buffer, 0, len);
                }
                
                baos.close();
                is.close();
                
        		// The bytes are decoded as GBK and split on "\n" only.
        		String[] tmp = StringUtil_split(new String(baos.toByteArray(), "GBK"), "\n");

            	for(int i = 0; i < tmp.length; i++) {
            	 	String[] data = StringUtil_split(tmp[i], "|");
            	 	// Lines with fewer than four fields, such as a trailing empty line, are
            	 	// skipped; any fields after the fourth are ignored.
            	 	if(data.length >= 4) {
            	 		long[] iprange = new long[]{utilIP.toLong(data[0]), utilIP.toLong(data[1])};
            	 		iptmp.add(iprange);
            	 		String[] ipaddress = new String[]{data[2], data[3]};
            	 		addtmp.add(ipaddress);
            	 	}
            	 }
        	 } catch(Exception e) {
        		 
        	 }
        	 // Both arrays are built from the lists collected so far, even when reading stopped
        	 // with an exception.
        	 iptable  = new long[iptmp.size()][2];
             address = new String[addtmp.size()][2]; 
             for(int i = 0; i < iptmp.size(); i++) {
            	 iptable[i] = (long[]) iptmp.get(i);
            	 address[i] = (String[]) addtmp.get(i);
             }
	}
	
    /**
     * Splits on the literal mark, not a regex, and keeps empty pieces. The result always has one
     * more element than the number of marks found, so "a||b" on "|" gives ["a","","b"] and ""
     * gives [""].
     */
    public static String[] StringUtil_split(String strOb, String mark) {
    	List tmp = new ArrayList();
    	
    	while(true) {
    		int op = strOb.indexOf(mark);
    		if(op == -1) {
    			break;    			
    		}
    		
        	tmp.add(strOb.substring(0, op));
        	
        	strOb = strOb.substring(op+mark.length(), strOb.length());
    	}
    	
    	String[] strArr = new String[tmp.size() + 1];
    	int i = 0;
    	for(i = 0; i < tmp.size(); i++) {
    		strArr[i] = (String) tmp.get(i);
    	}
    	strArr[i] = strOb;
    	
    	return strArr;
    }
	
	// 返回匹配的IP段下标，未匹配时返回-1
	private static int locate(long ip) {
		long start= 0;
		long end  = 0;
		int  op   = -1;
		
		// Scans every range. Among the ranges that hold ip, a later one replaces the current pick
		// when it lies within it (starts no earlier and ends no later), so the narrowest nested
		// range is chosen.
		for(int i = 0; i < iptable.length; i++) {
			if(iptable[i][0] <= ip && iptable[i][1] >= ip) {
				// Both bounds stay 0 until the first match, so any match becomes the first pick.
				// With ranges [1..100] then [5..20] and ip 10, index 1 wins; in the reverse order,
				// [1..100] does not lie inside [5..20], so index 0 is kept.
				if(start == 0 || end == 0) {
					start = iptable[i][0];
					end   = iptable[i][1];
					op    = i;
				} else if(start <= iptable[i][0] && end >= iptable[i][1]){
					start = iptable[i][0];
					end   = iptable[i][1];
					op    = i;
				}
			}
		}
		
		return op;
	}
}
