/*
 * Runs VDCSHTTP against two local servers. The API server, on a system-chosen port, answers the
 * update query with code 1 and a wrong login with code 0, through both request and the raw-socket
 * requestSocket. A small HttpServer gzips its reply only when the request offers gzip, so
 * requestPost must come back with the plain text.
 */
package vdcs.util;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubserver.ApiServer;
import vdcs.util.code.utilJSON;
import vdcs.util.code.utilJSONObject;

public class HttpTest {

	@Test
	public void getAndPostAgainstTheApiServer() {
		// Port 0 lets the system pick a free port, read back through api.port().
		ApiServer api = ApiServer.start(0);
		try {
			String base = "http://127.0.0.1:" + api.port() + "/api/";
			utilTree argv = new utilTree();
			argv.addItem("action", "android");
			utilJSONObject update = utilJSON.toObject(VDCSHTTP.request(base + "update.json", argv));
			assertEquals(1, update.getInt("code"));
			assertFalse(update.getJSONObject("data").getString("version").isEmpty());

			utilTree post = new utilTree();
			post.addItem("account", "driver01");
			post.addItem("password", "wrong");
			// The login fields go in the third argument, with null in the second.
			utilJSONObject login = utilJSON.toObject(VDCSHTTP.request(base + "account/login.json", null, post));
			assertEquals(0, login.getInt("code"));
			assertEquals("账号或密码错误", login.getString("message"));

			// utilSocket: 原始 HTTP/1.1 请求, 返回发送的请求与收到的响应
			String get = VDCSHTTP.requestSocket(base + "update.json?action=android", "[get]");
			assertTrue(get, get.contains("send=yes;") && get.contains("HTTP/1.1 200") && get.contains("\"code\":1"));
			String bad = VDCSHTTP.requestSocket(base + "account/login.json", "account=driver01&password=wrong");
			assertTrue(bad, bad.contains("\"code\":0"));
		} finally {
			api.stop();
		}
	}

	/** 服务器在客户端接受 gzip 时压缩响应: requestPost 读取的是原始流, 不得要求 gzip */
	@Test
	public void postReadsPlainText() throws Exception {
		HttpServer gz = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gz.createContext("/", ex -> {
			String ae = ex.getRequestHeaders().getFirst("Accept-Encoding");
			// Compression depends only on the request's Accept-Encoding header.
			boolean zip = ae != null && ae.contains("gzip");
			if (zip) ex.getResponseHeaders().set("Content-Encoding", "gzip");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			// Length 0 selects chunked transfer, so the body can be streamed, zipped or not,
			// without knowing its size first.
			ex.sendResponseHeaders(200, 0);
			// Closing the gzip stream writes its trailer; try-with-resources makes sure that
			// happens before the exchange ends.
			try (OutputStream out = zip ? new GZIPOutputStream(ex.getResponseBody()) : ex.getResponseBody()) {
				out.write("已收到".getBytes("utf-8"));
			}
		});
		gz.start();
		try {
			assertEquals("已收到", VDCSHTTP.requestPost("http://127.0.0.1:" + gz.getAddress().getPort() + "/", "a=1"));
		} finally {
			gz.stop(0);
		}
	}
}
