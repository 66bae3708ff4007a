// Stand-in for the app's HTTP API server (应用接口服务器的替身): state and rules. Accounts, sessions,
// orders with their service actions (wash / park / return) and steps, uploads, version info and files,
// all in memory, seeded from stubs/server/data.json.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * Serves named API calls from in-memory state read once from the JSON data file: accounts by
 * account name, sessions from sid to uid, orders by order number, and generated files by path. Any
 * name outside NOSID needs a sid mapped to a known uid, or gets a code -1 auth answer. An order
 * keeps its actions in wash, park, return order; a driver takes an open one (0) to in progress
 * (1), advances it through the steps step() picks, and done() marks it 2 and opens the next one
 * still at -1. The admin entry plays the customer's side, and call, admin and feedback synchronize
 * on the instance.
 */
class Api {

	/** 一个订单的一项服务: type wash/park/return; status -1 未开放, 0 待接单, 1 进行中, 2 已完成, 7 已取消 */
	static class Act {
		String type, driver = "";
		int status;
	}

	static class Order {
		JSONObject f = new JSONObject(true);
		List<Act> acts = new ArrayList<>();
		String uuid, pic1 = "", pic2 = "", amount, track = "";
	}

	/** Fields of an order the driver never sees (the return token is what the customer's QR code carries). */
	static final List<String> HIDDEN = Arrays.asList("uuid", "amount", "act", "status", "driver", "park_store", "wash_store");
	static final List<String> NOSID = Arrays.asList("update", "account.login", "common.slider", "crash");
	static final Map<String, String> STEPS = new HashMap<>();
	static {
		String[] s = {"draw", "待交车", "wash", "待洗车", "washed", "洗车中", "park", "待停车", "taken", "待发车", "return", "待还车"};
		for (int i = 0; i < s.length; i += 2) STEPS.put(s[i], s[i + 1]);
	}

	final String base;
	final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final List<Map<String, String>> reports = new ArrayList<>();
	final JSONObject version;
	final JSONArray slider;
	int seq;

	Api(Path data, String base) {
		this.base = base;
		JSONObject d;
		try {
			d = JSON.parseObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Object o : d.getJSONArray("accounts")) {
			JSONObject a = (JSONObject) o;
			accounts.put(a.getString("account"), a);
		}
		JSONObject stores = d.getJSONObject("stores");
		for (Object x : d.getJSONArray("orders")) {
			Order o = new Order();
			o.f.putAll(d.getJSONObject("defaults"));
			o.f.putAll((JSONObject) x);
			if (o.f.getIntValue("ispark") == 1) o.f.putAll(stores.getJSONObject(o.f.getString("park_store")));
			if (o.f.getIntValue("iswash") == 1) o.f.putAll(stores.getJSONObject(o.f.getString("wash_store")));
			List<String> seqs = new ArrayList<>();
			if (o.f.getIntValue("iswash") == 1) seqs.add("wash");
			if (o.f.getIntValue("ispark") == 1) seqs.add("park");
			seqs.add("return");
			int at = seqs.indexOf(o.f.getString("act"));
			for (int i = 0; i < seqs.size(); i++) {
				Act a = new Act();
				a.type = seqs.get(i);
				a.status = i < at ? 2 : i == at ? o.f.getIntValue("status") : -1;
				a.driver = i <= at ? o.f.getString("driver") : "";
				o.acts.add(a);
			}
			o.uuid = o.f.containsKey("uuid") ? o.f.getString("uuid") : "U" + o.f.getString("orderno");
			o.amount = o.f.getString("amount");
			for (String k : HIDDEN) o.f.remove(k);
			orders.put(o.f.getString("orderno"), o);
		}
		for (Map.Entry<String, Object> e : d.getJSONObject("images").entrySet()) {
			JSONArray c = (JSONArray) e.getValue();
			files.put(e.getKey(), png(Integer.parseInt(c.getString(0), 16), c.getIntValue(1), c.getIntValue(2)));
		}
		version = d.getJSONObject("version");
		slider = d.getJSONArray("slider");
		update();
	}

	// ---------------------------------------------------------------- envelope

	static JSONObject ok(JSONObject data, String msg) {
		JSONObject r = new JSONObject(true);
		r.put("code", 1);
		r.put("status", "succeed");
		r.put("message", msg);
		if (!data.containsKey("message")) data.put("message", msg);
		r.put("data", data);
		return r;
	}

	static JSONObject ok(String msg) {
		return ok(new JSONObject(true), msg);
	}

	static JSONObject fail(String msg) {
		return fail(msg, "error");
	}

	static JSONObject fail(String msg, String status) {
		JSONObject r = ok(msg);
		r.put("code", 0);
		r.put("status", status);
		return r;
	}

	// ---------------------------------------------------------------- API

	synchronized JSONObject call(String name, Map<String, String> p) {
		JSONObject u = null;
		if (!NOSID.contains(name)) {
			String uid = sessions.get(p.getOrDefault("sid", ""));
			for (JSONObject a : accounts.values()) if (a.getString("uid").equals(uid)) u = a;
			if (u == null) {
				JSONObject r = new JSONObject(true);
				r.put("code", -1);
				r.put("status", "auth");
				r.put("message", "登录已失效，请重新登录");
				r.put("data", new JSONObject());
				return r;
			}
		}
		String uid = u == null ? "" : u.getString("uid");
		String action = p.getOrDefault("action", "");
		switch (name) {
		case "update":
			return ok(update(), "");
		case "account.login":
			return login(p);
		case "account.info": {
			JSONObject d = new JSONObject(true);
			for (String k : new String[] {"uid", "account", "names", "birthday", "email", "tim", "isline", "gender", "lng", "lat"})
				d.put(k, u.getString(k));
			d.put("avatar", base + u.getString("avatar"));
			return ok(d, "");
		}
		case "account.logout":
			sessions.remove(p.get("sid"));
			return ok("已退出登录");
		case "account.line":
			if (!action.equals("online") && !action.equals("offline")) return fail("参数有误");
			u.put("isline", action.equals("online") ? "1" : "0");
			locate(u, p);
			return ok(action.equals("online") ? "已上线" : "已下线");
		case "account.modify.location":
			return locate(u, p) ? ok("") : fail("位置信息有误");
		case "account.modify.info": {
			String names = p.getOrDefault("names", "").trim(), g = p.getOrDefault("gender", "0");
			if (names.isEmpty()) return fail("姓名不能为空");
			if (!g.matches("[012]")) return fail("性别有误");
			u.put("names", names);
			u.put("gender", g);
			return ok("保存成功");
		}
		case "account.modify.password": {
			String pw = p.getOrDefault("password", "");
			if (!u.getString("password").equals(p.get("oldpassword"))) return fail("原密码错误");
			if (pw.isEmpty()) return fail("新密码不能为空");
			if (!pw.equals(p.get("password2"))) return fail("两次输入的新密码不一致");
			u.put("password", pw);
			return ok("修改成功");
		}
		case "account.modify.avatar": {
			String path = store("/files/avatar/" + uid + "_", p.get("basecode"));
			if (path == null) return fail("图片数据有误");
			u.put("avatar", path);
			JSONObject d = new JSONObject(true);
			d.put("avatar", base + path);
			return ok(d, "头像上传成功");
		}
		case "order.manage":
			return action.isEmpty() ? list(u, p) : manage(uid, action, p);
		case "order.info":
			return info(u, p);
		case "order.upload": {
			Order o = orders.get(p.get("orderno"));
			if (!action.equals("pic")) return fail("参数有误");
			if (o == null) return fail("订单不存在");
			if (mine(o, uid, 1) == null) return fail("不是您正在服务的订单");
			String n = p.containsKey("pic1") ? "1" : p.containsKey("pic2") ? "2" : null;
			String path = n == null ? null : store("/files/order/" + o.f.getString("orderno") + "_" + n + "_", p.get("pic" + n));
			if (path == null) return fail("图片数据有误");
			if (n.equals("1")) o.pic1 = path;
			else o.pic2 = path;
			return ok("上传成功");
		}
		case "order.track": {
			Order o = orders.get(p.get("orderno"));
			if (o == null || mine(o, uid, 1) == null) return fail("不是您正在服务的订单");
			o.track += (o.track.isEmpty() ? "" : ";") + p.getOrDefault("routes", "");
			return ok("");
		}
		case "order.pay": {
			Order o = orders.get(p.get("orderno"));
			if (o == null) return fail("订单不存在");
			// 替身不接真实支付：订单总是未支付
			return cancelled(o) ? fail("订单已取消", "cancel") : fail("订单尚未支付", "unpaid");
		}
		case "payment.sign":
			return sign(p);
		case "payment.alipay_return":
		case "payment.wx":
		case "crash":
			reports.add(p);
			return ok("");
		case "common.slider": {
			JSONArray lists = new JSONArray();
			for (Object o : slider) {
				JSONObject s = (JSONObject) o, r = new JSONObject(true);
				r.put("url", base + s.getString("url"));
				r.put("linkurl", s.getString("linkurl").isEmpty() ? "" : base + s.getString("linkurl"));
				lists.add(r);
			}
			JSONObject d = new JSONObject(true);
			d.put("lists", lists);
			return ok(d, "");
		}
		default:
			return fail("接口不存在: " + name);
		}
	}

	JSONObject update() {
		String v = version.getString("version");
		files.computeIfAbsent("/files/fenlelin-" + v + ".apk", k -> apk(v));
		JSONObject d = new JSONObject(true);
		d.put("version", v);
		d.put("version.min", version.getString("version.min"));
		d.put("url", base + "/files/fenlelin-" + v + ".apk");
		d.put("summary", version.getString("summary"));
		return d;
	}

	JSONObject login(Map<String, String> p) {
		JSONObject a = accounts.get(p.getOrDefault("account", ""));
		if (a == null || !md5(md5(a.getString("password")) + p.getOrDefault("hashcode", "")).equals(p.get("password")))
			return fail("账号或密码错误");
		String uid = a.getString("uid"), sid = UUID.randomUUID().toString().replace("-", "");
		// 每个账号只保留一个会话：新的登录使旧的 sid 失效
		sessions.values().removeIf(uid::equals);
		sessions.put(sid, uid);
		JSONObject d = new JSONObject(true);
		d.put("sid", sid);
		d.put("uid", uid);
		d.put("avatar", base + a.getString("avatar"));
		return ok(d, "登录成功");
	}

	static boolean locate(JSONObject u, Map<String, String> p) {
		try {
			double lng = Double.parseDouble(p.get("lng")), lat = Double.parseDouble(p.get("lat"));
			u.put("lng", lng);
			u.put("lat", lat);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Lists: isconfirm=0 open actions for everyone; isconfirm=1 the caller's own (a manager: all wash actions). */
	JSONObject list(JSONObject u, Map<String, String> p) {
		String c = p.getOrDefault("isconfirm", ""), type = p.getOrDefault("type", "");
		int want = c.equals("0") ? 0 : type.equals("now") ? 1 : type.equals("succeed") ? 2 : -9;
		if (!c.matches("[01]") || want == -9) return fail("参数有误");
		boolean manager = "manage".equals(u.getString("role"));
		List<JSONObject> rows = new ArrayList<>();
		for (Order o : orders.values())
			for (Act a : o.acts) {
				boolean ok = c.equals("0") ? a.status == 0
						: (manager ? a.type.equals("wash") : a.driver.equals(u.getString("uid"))) && a.status == want;
				if (ok) rows.add(row(o, a));
			}
		rows.sort((x, y) -> Long.compare(y.getLongValue("tim"), x.getLongValue("tim")));
		int listnum = num(p.get("listnum"), 10), page = Math.max(1, num(p.get("page"), 1)), total = rows.size();
		if (listnum < 1) listnum = 10;
		int from = (int) Math.min(total, (long) (page - 1) * listnum);
		JSONObject d = new JSONObject(true);
		d.put("page", page);
		d.put("rows", total);
		d.put("total", total);
		d.put("pagetotal", Math.max(1, (total + listnum - 1) / listnum));
		d.put("lists", new JSONArray(new ArrayList<>(rows.subList(from, Math.min(total, from + listnum)))));
		return ok(d, "");
	}

	JSONObject row(Order o, Act a) {
		JSONObject r = new JSONObject(true);
		for (String k : new String[] {"orderno", "tim", "types", "types.name", "iswash", "ispark", "wash.name"})
			r.put(k, o.f.getString(k));
		r.put("action", a.type);
		r.put("action.status", String.valueOf(a.status));
		r.put("status.name", statusName(o, a));
		return r;
	}

	static String statusName(Order o, Act a) {
		return a.status == 0 ? "待接单" : a.status == 1 ? STEPS.get(step(o, a.type)) : a.status == 2 ? "已完成"
				: a.status == 7 ? "已取消" : "未开始";
	}

	/** The step the driver does next in an action, as the app's OrderDetailActivity decides it. */
	static String step(Order o, String type) {
		JSONObject f = o.f;
		int draw = f.getIntValue("draw"), wash = f.getIntValue("wash"), park = f.getIntValue("park");
		if (type.equals("park"))
			return f.getIntValue("iswash") == 1 ? (wash != 1 ? "washed" : "park") : (draw != 1 ? "draw" : "park");
		if (type.equals("wash")) return draw != 1 ? "draw" : "wash";
		return f.getIntValue("ispark") == 1 ? (park != 7 ? "taken" : "return") : (wash != 1 ? "washed" : "return");
	}

	static Act act(Order o, String type) {
		for (Act a : o.acts) if (a.type.equals(type)) return a;
		return null;
	}

	static Act mine(Order o, String uid, int status) {
		for (Act a : o.acts) if (a.status == status && a.driver.equals(uid)) return a;
		return null;
	}

	static boolean cancelled(Order o) {
		for (Act a : o.acts) if (a.status == 7) return true;
		return false;
	}

	JSONObject manage(String uid, String action, Map<String, String> p) {
		Order o = orders.get(p.get("orderno"));
		if (o == null) return fail("订单不存在");
		if (action.equals("check")) {
			Act a = null;
			for (Act x : o.acts) if (p.getOrDefault("type", "").isEmpty() ? x.status == 0 : x.type.equals(p.get("type"))) a = x;
			if (a == null) return fail("订单没有此项服务");
			if (a.status == 7) return fail("订单已被用户取消");
			if (a.status != 0) return fail(a.status == -1 ? "订单尚不能接单" : "订单已被接单");
			a.status = 1;
			a.driver = uid;
			return ok("接单成功");
		}
		Act a = mine(o, uid, 1);
		if (a == null) return fail(cancelled(o) ? "订单已被用户取消" : "不是您正在服务的订单");
		String step = step(o, a.type);
		if (!STEPS.containsKey(action) || action.equals("draw")) return fail("未知操作");
		if (!action.equals(step)) return fail("订单当前为“" + STEPS.get(step) + "”，不能执行此操作");
		switch (action) {
		case "wash":
			o.f.put("wash", 2);
			return done(o, a, "开始洗车");
		case "washed":
			o.f.put("wash", 1);
			return ok("洗车完毕");
		case "park":
			if (o.pic1.isEmpty() || o.pic2.isEmpty()) return fail("请先上传车辆照片");
			o.f.put("park", 1);
			return done(o, a, "停车成功");
		case "taken":
			o.f.put("park", 7);
			return ok("发车成功");
		default: // return
			if (!o.uuid.equals(p.get("uuid"))) return fail("还车二维码无效");
			o.f.put("return", 1);
			return done(o, a, "还车成功");
		}
	}

	/** Ends an action; the order's next action opens for the drivers. */
	static JSONObject done(Order o, Act a, String msg) {
		a.status = 2;
		int i = o.acts.indexOf(a);
		if (i + 1 < o.acts.size() && o.acts.get(i + 1).status == -1) o.acts.get(i + 1).status = 0;
		return ok(msg);
	}

	JSONObject info(JSONObject u, Map<String, String> p) {
		Order o = orders.get(p.get("orderno"));
		if (o == null) return fail("订单不存在");
		Act a = act(o, p.getOrDefault("type", ""));
		if (a == null) return fail("订单没有此项服务");
		if (!a.driver.isEmpty() && !a.driver.equals(u.getString("uid")) && !"manage".equals(u.getString("role")))
			return fail("订单由其他司机服务");
		JSONObject d = new JSONObject(true);
		for (Map.Entry<String, Object> e : o.f.entrySet()) d.put(e.getKey(), String.valueOf(e.getValue()));
		for (String k : new String[] {"store.park.storeid", "store.wash.storeid"}) d.putIfAbsent(k, "0");
		for (String k : new String[] {"store.park.no", "store.park.type", "store.park.name", "store.park.location",
				"store.park.parktype", "store.park.lng", "store.park.lat", "store.wash.level", "store.wash.no",
				"store.wash.location", "store.wash.lng", "store.wash.lat"}) d.putIfAbsent(k, "");
		d.put("park_pic1", o.pic1.isEmpty() ? "" : base + o.pic1);
		d.put("park_pic2", o.pic2.isEmpty() ? "" : base + o.pic2);
		d.put("action.status", String.valueOf(a.status));
		d.put("action.action", a.type);
		d.put("status.name", statusName(o, a));
		return ok(d, o.f.getIntValue("draw") == 1 ? "客户已交车" : "");
	}

	JSONObject sign(Map<String, String> p) {
		Order o = orders.get(p.get("orderno"));
		String sp = p.getOrDefault("sp", ""), no = p.get("orderno");
		if (!p.getOrDefault("action", "").equals("build")) return fail("参数有误");
		if (o == null) return fail("订单不存在");
		if (cancelled(o)) return fail("订单已取消");
		String info;
		if (sp.equals("alipay")) {
			info = "out_trade_no=\"" + no + "\"&subject=\"" + o.f.getString("types.name") + "\"&total_fee=\"" + o.amount + "\"";
			info += "&sign=\"" + md5(info) + "\"";
		} else if (sp.equals("wxpay")) {
			info = "appid=stubwx&partnerid=stub&prepayid=" + no + "-" + (++seq) + "&noncestr=" + md5(no + seq).substring(0, 16)
					+ "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign%3DWXPay";
			info += "&sign=" + md5(info).toUpperCase();
		} else {
			return fail("不支持的支付方式");
		}
		JSONObject d = new JSONObject(true);
		d.put("info", info);
		return ok(d, "");
	}

	synchronized void feedback(Map<String, String> p) {
		reports.add(p);
	}

	// ---------------------------------------------------------------- admin (the customer's side, for tests)

	synchronized JSONObject admin(String name, Map<String, String> p) {
		if (name.equals("version")) {
			version.put("version", p.get("version"));
			version.put("version.min", p.get("min"));
			return ok(update(), "版本已更新");
		}
		Order o = orders.get(p.get("orderno"));
		if (o == null) return fail("订单不存在");
		if (name.equals("draw")) { // 客户扫描司机的交车二维码
			for (Act a : o.acts)
				if (a.status == 1 && step(o, a.type).equals("draw")) {
					if (p.containsKey("driverid") && !p.get("driverid").equals(a.driver)) return fail("司机信息不符");
					o.f.put("draw", 1);
					return ok("客户已交车");
				}
			return fail("订单当前不需要交车");
		}
		if (name.equals("cancel")) { // 客户取消订单
			int n = 0;
			for (Act a : o.acts)
				if (a.status == 0 || a.status == 1 || a.status == -1) {
					a.status = 7;
					n++;
				}
			return n > 0 ? ok("订单已取消") : fail("订单已完成或已取消");
		}
		return fail("接口不存在: " + name);
	}

	// ---------------------------------------------------------------- helpers

	/** Stores a base64 image (whitespace ignored) as a new file; null when it is not base64 or empty. */
	String store(String prefix, String basecode) {
		byte[] b;
		try {
			b = Base64.getDecoder().decode(basecode == null ? "" : basecode.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (b.length == 0) return null;
		boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		String path = prefix + (++seq) + (png ? ".png" : ".jpg");
		files.put(path, b);
		return path;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String md5(String s) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, h));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The update file: small, its bytes depending on the version. */
	static byte[] apk(String v) {
		byte[] b = new byte[48 * 1024];
		byte[] head = ("fenlelin.app " + v + "\n").getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) b[i] = i < head.length ? head[i] : (byte) (i * 31 + v.hashCode());
		return b;
	}

	/** A solid-colour RGB PNG (placeholder art). */
	static byte[] png(int rgb, int w, int h) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
		out.write(t);
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}
}
