// A small working replacement of the app's PHP backend (the endpoints under /app/), for local runs and tests.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 家政App后台的本地替身：内存中的状态（用户、验证码、积分、购物车、订单、商品、省市区、广告），
 * 启动时从 stubs/backend/seed.json 读入。每个请求都回 HTTP 200 的 JSON，status "1" 为成功，
 * 否则带 error_info。验证码打印在控制台：一行 "SMS 手机号 验证码"。
 */
public class Backend implements HttpHandler {

	/** type_id 对应的键前缀 */
	private static final String[] PREFIX = { "", "clean", "nanny", "mater", "pet", "wash", "movehouse", "fruit", "train" };
	/** 带电话和备注的类型 */
	private static final String TEL_TYPES = "12368";
	private static final String RATE = "0.01";
	private static final int SIGN_POINTS = 10;

	private final HttpServer server;
	private final ExecutorService pool;
	private final Random random = new Random();
	private final JSONObject seed;
	private final List<JSONObject> goods = new ArrayList<JSONObject>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<JSONObject> cart = new ArrayList<JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private int seq = 1000;
	/** 图片地址的协议：http，或 https（测试用：这里不提供 https，图片载入失败） */
	public String imageScheme = "http";

	/** 拒绝请求：status "0" + error_info */
	private static class Refuse extends RuntimeException {
		Refuse(String info) {
			super(info);
		}
	}

	private Backend(int port) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		JSONArray a = seed.getJSONArray("goods");
		for (int i = 0; i < a.length(); i++) {
			goods.add(a.getJSONObject(i));
		}
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			JSONObject u = newUser(s.getString("mobile"), s.getString("pwd"));
			u.put("vip", s.getString("vip"));
			u.put("integral", Integer.parseInt(s.getString("integral")));
			u.put("continue_day", Integer.parseInt(s.getString("continue_day")));
			if (s.has("signed_days_ago")) {
				u.put("last_sign", LocalDate.now().minusDays(Long.parseLong(s.getString("signed_days_ago"))).toString());
			}
		}
		a = seed.getJSONArray("cart");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			addCart(findUser(s.getString("mobile")), s.getString("type_id"), s.getString("shop_id"), s.optString("package_id"), Integer.parseInt(s.getString("count")));
		}
		a = seed.getJSONArray("orders");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			JSONObject u = findUser(s.getString("mobile"));
			JSONArray items = new JSONArray();
			JSONArray si = s.getJSONArray("items");
			for (int j = 0; j < si.length(); j++) {
				JSONObject it = si.getJSONObject(j);
				JSONObject item = item(goods(it.getString("type_id"), it.getString("shop_id")), it.optString("package_id"), Integer.parseInt(it.getString("count")));
				item.put("shop_state", it.getString("shop_state"));
				items.put(item);
			}
			addOrder(u, items, Integer.parseInt(s.getString("use_integral")), s.getString("order_state"), s.getString("order_number"), s.getString("order_time"));
		}
		server.createContext("/", this);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	/** 启动一个新状态的后台；port 0 = 任一空闲端口，只绑定 127.0.0.1 */
	public static Backend start(int port) throws IOException {
		try {
			return new Backend(port);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + backend.getPort() + "/app/");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		if (path.startsWith("/img/")) {
			body = png(120, 90, path.hashCode() & 0x7f7f7f | 0x404040);
			type = "image/png";
		} else {
			JSONObject r;
			try {
				Map<String, String> p = params(ex);
				String name = path.startsWith("/app/") && path.endsWith(".php") ? path.substring(5, path.length() - 4) : "";
				synchronized (this) {
					r = call(name, p);
				}
			} catch (Refuse e) {
				r = fail(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				r = fail("服务器出错：" + e);
			}
			body = r.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** GET 的查询串和 POST 的表单体合在一起 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : ((query == null ? "" : query) + "&" + form).split("&")) {
			if (s.isEmpty()) {
				continue;
			}
			int i = s.indexOf('=');
			String k = i < 0 ? s : s.substring(0, i);
			p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private JSONObject call(String name, Map<String, String> p) throws Exception {
		JSONObject r = new JSONObject();
		r.put("status", "1");
		JSONObject u;
		switch (name) {
		case "getMessage":
			if (findUser(req(p, "mobile")) != null) {
				throw new Refuse("该手机号已注册");
			}
			return r.put("info", sms(p.get("mobile")));
		case "findPwdMessage":
			if (findUser(req(p, "mobile")) == null) {
				throw new Refuse("该手机号还没有注册");
			}
			return r.put("info", sms(p.get("mobile")));
		case "userRegister":
			if (findUser(req(p, "mobile")) != null) {
				throw new Refuse("该手机号已注册");
			}
			req(p, "pwd");
			code(p);
			newUser(p.get("mobile"), p.get("pwd"));
			return r.put("info", "注册成功，请登录");
		case "userLogin":
			u = findUser(req(p, "mobile"));
			if (u == null || !u.getString("pwd").equals(req(p, "pwd"))) {
				throw new Refuse("手机号或密码错误");
			}
			r.put("user_key", login(u));
			r.put("user_tel", u.getString("mobile"));
			r.put("user_vip", u.getString("vip"));
			r.put("user_img", u.getString("img"));
			r.put("integral_total", String.valueOf(u.getInt("integral")));
			return r.put("continue_day", String.valueOf(u.getInt("continue_day")));
		case "otherLogin":
			u = null;
			String otherKey = req(p, "otherKey");
			for (JSONObject x : users) {
				if (x.optString("other_key").equals(otherKey)) {
					u = x;
				}
			}
			if (u == null) {
				u = newUser("", "");
				u.put("other_key", p.get("otherKey"));
			}
			if (p.containsKey("qqName") && !p.get("qqName").isEmpty()) {
				u.put("other_name", p.get("qqName"));
			}
			if (p.containsKey("img") && !p.get("img").isEmpty()) {
				u.put("img", p.get("img"));
			}
			r.put("user_key", login(u));
			r.put("user_img", u.getString("img"));
			return r.put("other_name", u.optString("other_name"));
		case "userLogout":
			u = null;
			for (JSONObject x : users) {
				if (!opt(p, "mobile").isEmpty() ? x.getString("mobile").equals(p.get("mobile")) : x.optString("other_key").equals(req(p, "otherKey"))) {
					u = x;
				}
			}
			if (u == null) {
				throw new Refuse("用户不存在");
			}
			sessions.values().removeIf(u::equals);
			return r.put("info", "已退出登录");
		case "findPwdAction":
			u = findUser(req(p, "mobile"));
			if (u == null) {
				throw new Refuse("该手机号还没有注册");
			}
			req(p, "pwd");
			code(p);
			u.put("pwd", p.get("pwd"));
			return r.put("info", "密码已重置，请登录");
		case "backPwd":
			u = user(p);
			if (!u.getString("mobile").equals(req(p, "mobile"))) {
				throw new Refuse("手机号与登录账号不符");
			}
			if (!u.getString("pwd").equals(req(p, "pwd"))) {
				throw new Refuse("原密码错误");
			}
			u.put("pwd", req(p, "newPwd"));
			return r.put("info", "密码修改成功");
		case "user_integral":
			u = user(p);
			String today = LocalDate.now().toString();
			if (today.equals(u.optString("last_sign"))) {
				throw new Refuse("今天已经签到过了");
			}
			boolean yesterday = LocalDate.now().minusDays(1).toString().equals(u.optString("last_sign"));
			u.put("continue_day", yesterday ? u.getInt("continue_day") + 1 : 1);
			u.put("last_sign", today);
			u.put("integral", u.getInt("integral") + SIGN_POINTS);
			r.put("info", "签到成功，积分+" + SIGN_POINTS);
			r.put("integral_total", String.valueOf(u.getInt("integral")));
			return r.put("continue_day", String.valueOf(u.getInt("continue_day")));
		case "getPCA":
			r.put("province", seed.getJSONArray("province"));
			r.put("city", seed.getJSONArray("city"));
			return r.put("area", seed.getJSONArray("area"));
		case "headerAd":
			return headerAd(r, city(p));
		case "getListDatas":
			return list(r, p);
		case "detailDatas":
			return detail(r, goods(req(p, "type_id"), req(p, "shop_id")));
		case "shop_car":
			u = user(p);
			addCart(u, req(p, "type_id"), req(p, "shop_id"), opt(p, "package_id"), count(req(p, "count")));
			return r.put("info", "已加入购物车");
		case "check_car":
			u = user(p);
			JSONArray rows = new JSONArray();
			for (JSONObject c : cart) {
				if (c.get("user") == u) {
					rows.put(cartRow(c, c.getInt("count")));
				}
			}
			if (rows.length() == 0) {
				return r.put("info", "购物车还是空的");
			}
			return r.put("list_datas", rows);
		case "del_car":
			cart.remove(cartRow(user(p), req(p, "car_id")));
			return r.put("info", "已从购物车删除");
		case "action_order":
			u = user(p);
			JSONObject item = item(goods(req(p, "type_id"), req(p, "shop_id")), opt(p, "package_id"), count(req(p, "count")));
			preview(r, u, new JSONArray().put(item));
			r.put("count", item.getString("count"));
			if (item.getString("package_id").isEmpty()) {
				// 单件结算：没有套餐时不给这两个键（有 package_name 就显示"套餐："一行）
				item.remove("package_id");
				item.remove("package_name");
			}
			return r.put("list_datas", item);
		case "confirm_order":
			u = user(p);
			JSONArray sel = new JSONArray();
			for (String[] s : selection(req(p, "list_datas"))) {
				sel.put(cartRow(cartRow(u, s[0]), count(s[1])));
			}
			preview(r, u, sel);
			return r.put("list_datas", sel);
		case "create_order":
			return createOrder(r, user(p), p);
		case "check_order":
			return checkOrder(r, user(p), p);
		case "cancel_order":
			JSONObject o = order(user(p), req(p, "order_number"));
			if (!"05".contains(o.getString("order_state"))) {
				throw new Refuse("该订单不能取消");
			}
			o.put("order_state", "2");
			return r.put("info", "订单已取消");
		case "del_order":
			o = order(user(p), req(p, "order_number"));
			if (!"024".contains(o.getString("order_state"))) {
				throw new Refuse("该订单不能删除");
			}
			orders.remove(o);
			return r.put("info", "订单已删除");
		case "trade_success":
			for (JSONObject x : orders) {
				if (x.getString("trade_number").equals(req(p, "trade_number"))) {
					if (!"05".contains(x.getString("order_state"))) {
						throw new Refuse("该订单不在待付款状态");
					}
					x.put("order_state", "1");
					return r.put("info", "支付成功");
				}
			}
			throw new Refuse("交易号不存在");
		default:
			throw new Refuse("没有这个接口：" + name);
		}
	}

	// ---------------------------------------------------------------- 账号

	private JSONObject newUser(String mobile, String pwd) throws Exception {
		JSONObject u = new JSONObject();
		u.put("id", String.valueOf(users.size() + 1));
		u.put("mobile", mobile);
		u.put("pwd", pwd);
		u.put("vip", "0");
		u.put("img", img("user" + (users.size() + 1)));
		u.put("integral", 0);
		u.put("continue_day", 0);
		users.add(u);
		return u;
	}

	private JSONObject findUser(String mobile) throws Exception {
		for (JSONObject u : users) {
			if (u.getString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private String login(JSONObject u) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, u);
		return key;
	}

	/** user_key 对应的用户 */
	private JSONObject user(Map<String, String> p) {
		JSONObject u = sessions.get(req(p, "user_key"));
		if (u == null) {
			throw new Refuse("登录已失效，请重新登录");
		}
		return u;
	}

	private String sms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("SMS " + mobile + " " + code);
		return "验证码已发送";
	}

	private void code(Map<String, String> p) {
		if (!req(p, "code").equals(codes.get(p.get("mobile")))) {
			throw new Refuse("验证码错误");
		}
		codes.remove(p.get("mobile"));
	}

	// ---------------------------------------------------------------- 商品

	private String city(Map<String, String> p) throws Exception {
		String id = req(p, "cityId");
		JSONArray a = seed.getJSONArray("city");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("cityId").equals(id)) {
				return id;
			}
		}
		throw new Refuse("没有这个城市");
	}

	private JSONObject goods(String type, String id) throws Exception {
		for (JSONObject g : goods) {
			if (g.getString("type").equals(type) && g.getString("id").equals(id)) {
				return g;
			}
		}
		throw new Refuse("商品不存在");
	}

	private JSONObject company(JSONObject g) throws Exception {
		JSONArray a = seed.getJSONArray("companies");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("b_id").equals(g.getString("b_id"))) {
				return a.getJSONObject(i);
			}
		}
		return new JSONObject().put("b_name", "").put("b_con", "").put("b_tel", "");
	}

	private String img(String name) {
		return imageScheme + "://127.0.0.1:" + getPort() + "/img/" + name + ".png";
	}

	private String prefix(JSONObject g) throws Exception {
		return PREFIX[Integer.parseInt(g.getString("type"))];
	}

	private String goodsImg(JSONObject g) throws Exception {
		return img(prefix(g) + g.getString("id"));
	}

	private JSONObject headerAd(JSONObject r, String city) throws Exception {
		JSONArray head = new JSONArray();
		JSONArray a = seed.getJSONArray("banners");
		for (int i = 0; i < a.length(); i++) {
			JSONObject b = a.getJSONObject(i);
			if (b.getString("city").equals(city)) {
				JSONObject g = goods(b.getString("shop_id"));
				head.put(new JSONObject().put("header_img", img("banner" + i)).put("service_type_id", g.getString("type")).put("shop_id", g.getString("id")));
			}
		}
		JSONArray second = new JSONArray();
		a = seed.getJSONArray("recommend");
		for (int i = 0; i < a.length(); i++) {
			JSONObject b = a.getJSONObject(i);
			if (b.getString("city").equals(city)) {
				JSONObject g = goods(b.getString("shop_id"));
				second.put(new JSONObject().put("shop_id", g.getString("id")).put("second_img", goodsImg(g)).put("service_type_id", g.getString("type"))
						.put("second_name", g.getString("name")).put("second_time", b.getString("second_time")));
			}
		}
		r.put("header_ad", head);
		r.put("second_ad", second);
		return r.put("time", String.valueOf(System.currentTimeMillis() / 1000));
	}

	private JSONObject goods(String id) throws Exception {
		for (JSONObject g : goods) {
			if (g.getString("id").equals(id)) {
				return g;
			}
		}
		throw new Refuse("商品不存在");
	}

	private JSONObject list(JSONObject r, Map<String, String> p) throws Exception {
		String type = req(p, "type_id");
		if (type.length() != 1 || !"12345678".contains(type)) {
			throw new Refuse("没有这个服务类型");
		}
		String city = city(p);
		int page = Math.max(1, count(p.containsKey("page") ? p.get("page") : "1"));
		int size = Math.max(1, count(p.containsKey("pageSize") ? p.get("pageSize") : "10"));
		String pre = PREFIX[Integer.parseInt(type)];
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray members = new JSONArray();
		for (JSONObject g : goods) {
			if (!g.getString("type").equals(type) || !g.getString("city").equals(city)) {
				continue;
			}
			if (!g.has("price1")) {
				all.add(g);
			} else if (page == 1) {
				members.put(new JSONObject().put("clean_id", g.getString("id")).put("clean_img", goodsImg(g)).put("clean_name", g.getString("name"))
						.put("clean_tel", tel(g)).put("price1", g.getString("price1")).put("price2", g.getString("price2"))
						.put("price3", g.getString("price3")).put("service_type_id", type).put("b_id", g.getString("b_id"))
						.put("b_name", company(g).getString("b_name")));
			}
		}
		int total = (all.size() + size - 1) / size;
		JSONArray ads = new JSONArray();
		JSONArray data = new JSONArray();
		for (int i = 0; i < all.size(); i++) {
			JSONObject g = all.get(i);
			if (i < 2) {
				ads.put(new JSONObject().put(pre + "_ad_id", g.getString("id")).put(pre + "_ad_img", img("ad-" + pre + g.getString("id"))));
			}
			if (i >= (page - 1) * size && i < page * size) {
				JSONObject o = new JSONObject().put(pre + "_id", g.getString("id")).put(pre + "_cat_name", g.getString("cat"))
						.put(pre + "_name", g.getString("name")).put(pre + "_img", goodsImg(g)).put(pre + "_price", g.getString("price"))
						.put("service_type_id", type).put("b_id", g.getString("b_id")).put("b_name", company(g).getString("b_name"));
				if (TEL_TYPES.contains(type)) {
					o.put(pre + "_tel", tel(g)).put("remark", g.getString("remark"));
				}
				data.put(o);
			}
		}
		JSONObject c = all.isEmpty() ? company(new JSONObject().put("b_id", "")) : company(all.get(0));
		r.put("pageTotal", String.valueOf(total));
		r.put("hasmore", page < total ? "true" : "false");
		r.put("list_ad", ads);
		r.put("seller_info", new JSONObject().put("b_con", c.getString("b_con")));
		r.put("service_tel", new JSONObject().put("b_tel", c.getString("b_tel")));
		r.put("list_data", data);
		if (type.equals("1")) {
			r.put("number_data", members);
		}
		return r;
	}

	private String tel(JSONObject g) throws Exception {
		return g.has("tel") ? g.getString("tel") : company(g).getString("b_tel");
	}

	private JSONObject detail(JSONObject r, JSONObject g) throws Exception {
		String pre = prefix(g);
		String id = g.getString("id");
		// 详情图片：默认两张，商品带 images 时按它的张数
		JSONArray images = new JSONArray();
		for (int i = 1; i <= g.optInt("images", 2); i++) {
			images.put(new JSONObject().put("img_med", img(pre + id + "-" + i)));
		}
		r.put("detail_images", images);
		JSONObject d = new JSONObject().put(pre + "_id", id).put(pre + "_cat_name", g.getString("cat")).put(pre + "_name", g.getString("name"))
				.put(pre + "_price", g.getString("price")).put(pre + "_mem_price", g.getString("mem")).put("count", g.optString("count", "0"))
				.put(pre + "_tel", tel(g)).put("remark", g.getString("remark")).put(pre + "_con", g.getString("con"))
				.put("service_type_id", g.getString("type")).put("b_id", g.getString("b_id")).put("b_name", company(g).getString("b_name"));
		if (pre.equals("clean")) {
			// 会员详情页读 price1..3，普通保洁详情读 clean_price：两者的键都给
			d.put("price1", g.optString("price1", g.getString("price"))).put("price2", g.optString("price2", g.getString("price")))
					.put("price3", g.optString("price3", g.getString("price")));
		}
		r.put("detail_data", d);
		if (g.has("pet_wash")) {
			r.put("pet_wash", g.getJSONObject("pet_wash"));
		} else if (g.has("package")) {
			JSONArray names = new JSONArray();
			JSONArray pk = new JSONArray();
			JSONArray a = g.getJSONArray("package");
			for (int i = 0; i < a.length(); i++) {
				JSONObject s = a.getJSONObject(i);
				names.put(new JSONObject().put("pp_id", s.getString("pp_id")).put("pp_name", s.getString("pp_name")));
				pk.put(new JSONObject(s.toString()).put("pet_id", id).put("pet_name", g.getString("name")));
			}
			r.put("package", new JSONObject().put("package_name", names).put("pet_package", pk));
		}
		return r;
	}

	/** 一件商品（含宠物洗护组合或套餐）的价格行：购物车、结算、订单共用 */
	private JSONObject item(JSONObject g, String pkg, int count) throws Exception {
		String price = g.getString("price"), mem = g.getString("mem"), name = "";
		if (g.has("pet_wash") || g.has("package")) {
			if (pkg.isEmpty()) {
				throw new Refuse("请选择套餐");
			}
			if (g.has("pet_wash")) {
				JSONObject w = g.getJSONObject("pet_wash");
				JSONArray sz = w.getJSONArray("szie"), age = w.getJSONArray("age");
				for (int i = 0; i < sz.length(); i++) {
					for (int j = 0; j < age.length(); j++) {
						JSONObject x = w.getJSONObject("price").optJSONObject(sz.getJSONObject(i).getString("id") + age.getJSONObject(j).getString("id"));
						if (x != null && x.getString("pet_wash_id").equals(pkg)) {
							price = x.getString("pet_price");
							mem = x.getString("pet_mem_price");
							name = sz.getJSONObject(i).getString("one") + "," + age.getJSONObject(j).getString("two");
						}
					}
				}
			} else {
				JSONArray a = g.getJSONArray("package");
				for (int i = 0; i < a.length(); i++) {
					if (a.getJSONObject(i).getString("pp_id").equals(pkg)) {
						price = a.getJSONObject(i).getString("pp_price");
						mem = a.getJSONObject(i).getString("pp_mem_price");
						name = a.getJSONObject(i).getString("pp_name");
					}
				}
			}
			if (name.isEmpty()) {
				throw new Refuse("没有这个套餐");
			}
		} else {
			pkg = "";
		}
		return new JSONObject().put("type_id", g.getString("type")).put("shop_id", g.getString("id")).put("cat_name", g.getString("cat"))
				.put("shop_name", g.getString("name")).put("shop_img", goodsImg(g)).put("shop_price", price).put("shop_mem_price", mem)
				.put("package_id", pkg).put("package_name", name).put("count", String.valueOf(count));
	}

	// ---------------------------------------------------------------- 购物车和订单

	private void addCart(JSONObject u, String type, String shop, String pkg, int count) throws Exception {
		JSONObject g = goods(type, shop);
		pkg = item(g, pkg, count).getString("package_id");
		for (JSONObject c : cart) {
			if (c.get("user") == u && c.get("goods") == g && c.getString("package_id").equals(pkg)) {
				c.put("count", c.getInt("count") + count);
				return;
			}
		}
		cart.add(new JSONObject().put("car_id", String.valueOf(++seq)).put("user", u).put("goods", g).put("package_id", pkg).put("count", count));
	}

	private JSONObject cartRow(JSONObject u, String carId) throws Exception {
		for (JSONObject c : cart) {
			if (c.get("user") == u && c.getString("car_id").equals(carId)) {
				return c;
			}
		}
		throw new Refuse("购物车里没有这件商品");
	}

	/** 购物车一行，用于 check_car 和 confirm_order（后者的行还要 user_id 等键） */
	private JSONObject cartRow(JSONObject c, int count) throws Exception {
		return item((JSONObject) c.get("goods"), c.getString("package_id"), count).put("car_id", c.getString("car_id"))
				.put("user_id", ((JSONObject) c.get("user")).getString("id")).put("pay_method", "0").put("order_time", "").put("order_number", "");
	}

	/** "car_id|count,car_id|count" */
	private List<String[]> selection(String s) {
		List<String[]> l = new ArrayList<String[]>();
		for (String part : s.split(",")) {
			String[] x = part.split("\\|");
			if (x.length != 2) {
				throw new Refuse("购物车参数错误");
			}
			l.add(x);
		}
		return l;
	}

	private static int count(String s) {
		try {
			int n = Integer.parseInt(s.trim());
			if (n >= 0) {
				return n;
			}
		} catch (NumberFormatException e) {
		}
		throw new Refuse("数量不正确：" + s);
	}

	private static double unit(JSONObject u, JSONObject item) throws Exception {
		String s = item.getString(u.getString("vip").equals("1") ? "shop_mem_price" : "shop_price");
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	private static double sum(JSONObject u, JSONArray items) throws Exception {
		double t = 0;
		for (int i = 0; i < items.length(); i++) {
			t += unit(u, items.getJSONObject(i)) * Integer.parseInt(items.getJSONObject(i).getString("count"));
		}
		return t;
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private void preview(JSONObject r, JSONObject u, JSONArray items) throws Exception {
		r.put("pay_method", "0");
		r.put("total_price", money(sum(u, items)));
		r.put("integral_total", String.valueOf(u.getInt("integral")));
		r.put("integral_rate", RATE);
	}

	private JSONObject createOrder(JSONObject r, JSONObject u, Map<String, String> p) throws Exception {
		String pay = req(p, "pay_method");
		if (!pay.equals("1") && !pay.equals("2")) {
			throw new Refuse("请选择支付方式");
		}
		req(p, "name");
		req(p, "tel");
		req(p, "addr");
		int points = opt(p, "integral").isEmpty() ? 0 : count(p.get("integral"));
		if (points > u.getInt("integral")) {
			throw new Refuse("积分不足");
		}
		JSONArray items = new JSONArray();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (!opt(p, "car_id").isEmpty()) {
			for (String[] s : selection(p.get("car_id"))) {
				JSONObject c = cartRow(u, s[0]);
				rows.add(c);
				items.put(item((JSONObject) c.get("goods"), c.getString("package_id"), count(s[1])));
			}
		} else {
			items.put(item(goods(req(p, "type_id"), req(p, "shop_id")), opt(p, "package_id"), count(req(p, "count"))));
		}
		String[] states = { "6", "8", "8", "8", "6", "1", "8", "4", "8" };
		for (int i = 0; i < items.length(); i++) {
			items.getJSONObject(i).put("shop_state", states[Integer.parseInt(items.getJSONObject(i).getString("type_id"))]);
		}
		cart.removeAll(rows);
		u.put("integral", u.getInt("integral") - points);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String number = now.replaceAll("\\D", "").substring(0, 8) + (++seq);
		addOrder(u, items, points, pay.equals("2") ? "5" : "0", number, now);
		return r.put("info", "下单成功");
	}

	private void addOrder(JSONObject u, JSONArray items, int points, String state, String number, String time) throws Exception {
		orders.add(new JSONObject().put("user", u).put("order_time", time).put("order_number", number)
				.put("total_price", money(sum(u, items) - points * Double.parseDouble(RATE))).put("order_state", state)
				.put("trade_number", "T" + number).put("list_datas", items).put("use_integral", String.valueOf(points)));
	}

	private JSONObject order(JSONObject u, String number) throws Exception {
		for (JSONObject o : orders) {
			if (o.get("user") == u && o.getString("order_number").equals(number)) {
				return o;
			}
		}
		throw new Refuse("订单不存在");
	}

	private JSONObject checkOrder(JSONObject r, JSONObject u, Map<String, String> p) throws Exception {
		int page = Math.max(1, count(p.containsKey("page") ? p.get("page") : "1"));
		int size = Math.max(1, count(p.containsKey("pageSize") ? p.get("pageSize") : "10"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).get("user") == u) {
				mine.add(orders.get(i));
			}
		}
		if (mine.isEmpty()) {
			return r.put("info", "你还没有订单");
		}
		int total = (mine.size() + size - 1) / size;
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
			JSONObject o = new JSONObject(mine.get(i), new String[] { "order_time", "order_number", "total_price", "order_state", "trade_number",
					"list_datas", "use_integral" });
			list.put(o);
		}
		r.put("pageTotal", String.valueOf(total));
		r.put("hasmore", page < total ? "true" : "false");
		r.put("integral_rate", RATE);
		return r.put("list_order", list);
	}

	// ---------------------------------------------------------------- 通用

	private static String req(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			throw new Refuse("缺少参数：" + name);
		}
		return v;
	}

	private static String opt(Map<String, String> p, String name) {
		return p.containsKey(name) ? p.get(name) : "";
	}

	private static JSONObject fail(String info) {
		try {
			return new JSONObject().put("status", "0").put("error_info", info);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 一张纯色 PNG（占位图） */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, k = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				raw[k++] = (byte) (rgb >> 16);
				raw[k++] = (byte) (rgb >> 8);
				raw[k++] = (byte) rgb;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}
}
