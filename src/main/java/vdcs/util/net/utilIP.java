package vdcs.util.net;

/**
 * IP反转
 * <p>
 * toIP将long型转成IP字串，toLong将IP字串转成long型
 * </p>
 *
 */
public class utilIP {
	
	/**
	 * toIP IP转换
	 * @param l long long型IP
	 * @return String 传过来的数字，转化成的IP地址
	 */
	public static String toIP(long l){
		// 补足8位十六进制，避免首段小于16时截取越界
		String temp  = String.format("%08x", l);
		// Each pair of hex digits is one octet, highest first. For example, 3232235777 gives
		// c0a80101, which is 192.168.1.1. Values above 32 bits keep only the first eight digits.
		String ip = String.valueOf(Integer.decode("0x"+temp.substring(0, 2)));
		ip += "."+String.valueOf(Integer.decode("0x"+temp.substring(2, 4)));
		ip += "."+String.valueOf(Integer.decode("0x"+temp.substring(4, 6)));
		ip += "."+String.valueOf(Integer.decode("0x"+temp.substring(6, 8)));
		return ip;
	}
	
	/**
	 * toLong IP转换
	 * @param str str IP地址
	 * @return long 
	 */
	public static long toLong(String str){
		// IPv6 地址不在 IPv4 范围内: -1 不落在任何段中
		if (str.indexOf(':') >= 0) return -1;
		String[] tmp = str.split("\\.");
		long ip = 0;
		for (int i = 0; i < tmp.length; i++){
				if( tmp[i] == null || tmp[i].equals("") ) continue;
				ip = (long)(ip + (Integer.valueOf(tmp[i]).intValue() * Math.pow(256, tmp.length - i - 1)));
		}
		return ip;
	}
	
	
}
