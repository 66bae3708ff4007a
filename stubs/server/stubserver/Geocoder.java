// Stand-in for the Baidu map geocoding API (百度地图 地理编码 geocoder/v2 的替身) on 127.0.0.1:
// GET /geocoder/v2/?address=..&output=json&ak=.. answers, from its own small table of places, the
// JSON that vdcs.lib.AssistLBS.mapBaiduRequest parses: {"status":0,"result":{"location":{"lng","lat"},
// "precise","confidence","level"}}, or an error status. src/main/resources/vdcs/config/configure.xcml
// points AssistLBS at it (port 18091).
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Geocoder {

	public static final int PORT = 18091;

	// 地址全称, 简称, 经度, 纬度, 类别
	static final Object[][] PLACES = {
		{ "北京市东城区天安门", "天安门", 116.403963, 39.915119, "旅游景点" },
		{ "上海市黄浦区外滩", "外滩", 121.490317, 31.241701, "旅游景点" },
		{ "深圳市福田区市民中心", "市民中心", 114.065287, 22.548996, "政府机构" },
		{ "深圳市龙华区深圳北站", "深圳北站", 114.036234, 22.615941, "火车站" },
	};

	final HttpServer http;

	Geocoder(HttpServer http) {
		this.http = http;
	}

	public static Geocoder start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			http.createContext("/geocoder/v2/", Geocoder::handle);
			http.start();
			return new Geocoder(http);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	static void handle(HttpExchange ex) throws IOException {
		String address = "", ak = "";
		String q = ex.getRequestURI().getRawQuery();
		for (String kv : q == null ? new String[0] : q.split("&")) {
			String[] p = kv.split("=", 2);
			String v = p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "";
			if (p[0].equals("address")) address = v.trim();
			if (p[0].equals("ak")) ak = v;
		}
		byte[] b = geocode(address, ak).toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** 全称命中: precise 1, confidence 80; 只含简称: precise 0, confidence 50 */
	static JSONObject geocode(String address, String ak) {
		JSONObject r = new JSONObject(true);
		if (ak.isEmpty()) return status(r, 101, "AK参数不存在");
		if (address.isEmpty()) return status(r, 2, "参数错误");
		for (Object[] place : PLACES) {
			boolean full = address.contains((String) place[0]);
			if (!full && !address.contains((String) place[1])) continue;
			JSONObject location = new JSONObject(true);
			location.put("lng", place[2]);
			location.put("lat", place[3]);
			JSONObject result = new JSONObject(true);
			result.put("location", location);
			result.put("precise", full ? 1 : 0);
			result.put("confidence", full ? 80 : 50);
			result.put("level", place[4]);
			r.put("status", 0);
			r.put("result", result);
			return r;
		}
		return status(r, 1, "Internal Service Error:无相关结果");
	}

	static JSONObject status(JSONObject r, int status, String msg) {
		r.put("status", status);
		r.put("msg", msg);
		return r;
	}
}
