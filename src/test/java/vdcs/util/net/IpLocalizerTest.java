/*
 * Checks IpLocalizer lookups by dotted string and by utilIP.toLong number. It expects two-part
 * area names, and null for addresses outside the table and for IPv6. It also checks a toIP/toLong
 * round trip and version 1.0.1.
 */
package vdcs.util.net;

import static org.junit.Assert.*;

import org.junit.Test;

public class IpLocalizerTest {

	/** ip.dat 中 192.168.0.0/24 与包含它的 192.168.0.0/16 起点相同: 取最窄的段 */
	@Test
	public void ipFoundInItsRange() {
		assertArrayEquals(new String[] { "局域网", "路由器网段" }, IpLocalizer.search("192.168.0.8"));
		assertArrayEquals(new String[] { "局域网", "内部网络" }, IpLocalizer.search(utilIP.toLong("192.168.5.1")));
		assertEquals("TEST-NET-3", IpLocalizer.search("203.0.113.255")[1]);
		assertNull(IpLocalizer.search("8.8.8.8"));
		// IPv6 客户端地址不在 IPv4 表内
		assertNull(IpLocalizer.search("0:0:0:0:0:0:0:1"));
		assertEquals("203.0.113.7", utilIP.toIP(utilIP.toLong("203.0.113.7")));
		assertEquals("1.0.1", IpLocalizer.getVersion());
	}
}
