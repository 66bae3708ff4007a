/*
 * String helpers that turn null into empty, read a stream into a string in a named charset, and
 * build a utilTree from separated text.
 */
package vdcs.util.code;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import vdcs.util.utilTree;

/**
 * 字符串工具
 */
public class utilString {
	public static String toString(String s) {
		return s == null ? "" : s;
	}

	/** 读流到结束,字符集不支持时用 utf-8 */
	public static String toStreamString(InputStream in, String charset) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return new String(out.toByteArray(), charset(charset));
	}

	public static utilTree toTree(String s, String itemSep, String kvSep) {
		utilTree tree = new utilTree();
		tree.setString(s, itemSep, kvSep);
		return tree;
	}

	private static Charset charset(String name) {
		try {
			// The name is trimmed first. An unknown, illegal or null name falls back to UTF-8.
			return Charset.forName(name.trim());
		} catch (Exception e) {
			return Charset.forName("utf-8");
		}
	}
}
