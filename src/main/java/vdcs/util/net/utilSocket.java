/*
 * A plain TCP client that connects, sends and reads until the connection ends. Calls must follow
 * doConnect, then doConnectSend or doConnectReceive, then doSendBuffer and getReceive. Each stream
 * getter does nothing while socket is null. A failed connect runs doDestroy, which leaves socket
 * and both streams null, so later sends report false and getReceive returns "". Sent text is
 * encoded in utilCommon.CHARSET, and received bytes are decoded in the same charset.
 */
package vdcs.util.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import vdcs.util.utilCommon;

/**
 * TCP 客户端:连接,发送,接收到结束
 */
public class utilSocket {
	/**
	 * In milliseconds, used for both the connect limit and the per-read SO_TIMEOUT. It is shared
	 * by all instances and read at connect time.
	 */
	public static int TIMEOUT = 10000;
	private String host = "";
	private int port = 80;
	private Socket socket;
	private OutputStream out;
	private InputStream in;
	private boolean issend = false;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void doConnect() {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
		} catch (Exception e) {
			doDestroy();
		}
	}

	public void doConnectSend() {
		try {
			if (socket != null) out = socket.getOutputStream();
		} catch (Exception e) {
			out = null;
		}
	}

	/** 只打开读取端,读取在 getReceive() 中进行 */
	public void doConnectReceive() {
		try {
			if (socket != null) in = socket.getInputStream();
		} catch (Exception e) {
			in = null;
		}
	}

	public boolean isConnectSend() {
		return out != null;
	}

	public void doSendBuffer(String s) {
		// Reset first, so a missing stream and a failed write both leave isSend false.
		issend = false;
		if (out == null) return;
		try {
			out.write(s.getBytes(utilCommon.CHARSET));
			out.flush();
			issend = true;
		} catch (Exception e) {
			issend = false;
		}
	}

	public boolean isSend() {
		return issend;
	}

	public InetAddress getAddress() {
		// Before a connection, the host name is resolved instead. Loopback is the fallback when it
		// cannot be resolved.
		if (socket != null && socket.getInetAddress() != null) return socket.getInetAddress();
		try {
			return InetAddress.getByName(host);
		} catch (Exception e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	/** 读到对方关闭或超时 */
	public String getReceive() {
		if (in == null) return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) buf.write(b, 0, n);
		} catch (Exception e) {
		}
		try {
			return buf.toString(utilCommon.CHARSET);
		} catch (Exception e) {
			return buf.toString();
		}
	}

	public void doDestroy() {
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
		}
		socket = null;
		out = null;
		in = null;
	}
}
