package vdcs.util.code;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import vdcs.util.utilCommon;

/**
 * 编码工具:流与字符串,Base64,Unicode
 */
public class utilCoder {
	private static final char[] BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/** 读完整个流(utilCommon.CHARSET)并关闭,出错返回 "" */
	public static String stream2string(InputStream in) {
		if (in == null) return "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toString(utilCommon.CHARSET);
		} catch (Exception e) {
			return "";
		} finally {
			try { in.close(); } catch (Exception e) { }
		}
	}

	public static InputStream string2stream(String s) {
		return new ByteArrayInputStream(toBytes(s));
	}

	/** 标准 Base64,不换行 */
	public static String base64EncodeByte(byte[] data) {
		if (data == null) return "";
		// The capacity is the exact output length, 4 chars for each started group of 3 bytes. For
		// example, 5 bytes give (5+2)/3*4 = 8.
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			// Packs up to three bytes into a 24-bit value. The 0xff mask keeps negative bytes from
			// spreading sign bits, and missing bytes stay zero.
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xff;
			// Four 6-bit slices index the alphabet, and slots past the input's end become =. For
			// example, the single byte 0x4d encodes as TQ==.
			sb.append(BASE64[b >> 18 & 63]).append(BASE64[b >> 12 & 63]);
			sb.append(i + 1 < data.length ? BASE64[b >> 6 & 63] : '=');
			sb.append(i + 2 < data.length ? BASE64[b & 63] : '=');
		}
		return sb.toString();
	}

	public static String base64Encode(String s) {
		return base64EncodeByte(toBytes(s));
	}

	/** 非 ASCII 字符转为 \\uXXXX */
	public static String unicodeEncode(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c < 128) sb.append(c);
			else sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private static byte[] toBytes(String s) {
		if (s == null) s = "";
		try {
			return s.getBytes(utilCommon.CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when CHARSET is unsupported.
			return s.getBytes();
		}
	}
}
