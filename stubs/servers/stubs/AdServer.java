package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad and points service of the bundled ad SDK com.dradalio.main (ad.adserver.example and
 * api.adserver.example, 127.0.0.4:80 through stubs/hosts). It rotates its banner and notification ads, serves
 * their pictures, the offer, more-apps, full-ad, login and recharge pages and a small APK, keeps the user's
 * points, goods, actions, custom data and install reports. The balance is 0: a points spend answers
 * Lackofbalance, a goods purchase code 002, a payment unpaid, until a test's own call sets a balance.
 * Requests carry Base64 (URL alphabet) JSON {"data": {...}} as their last path segment.
 */
public final class AdServer {
	private static final String AD = "http://ad.adserver.example";
	private static final String[][] ADS = { { "1", "橘子英语", "每天十分钟口语" }, { "2", "面试宝典", "名企真题解析" } };
	private static final String[][] GOODS = { { "101", "道具", "提示卡", "10", "5" }, { "102", "会员", "高级课程", "50", "1" } };
	private static HttpServer server;
	private static int nextBanner;
	private static int nextNotification;
	private static int balance;
	private static final Map<String, Integer> owned = new HashMap<>();
	private static final Map<String, String> synced = new HashMap<>();
	private static final Map<String, Integer> actions = new HashMap<>();
	private static final Map<String, String> data = new HashMap<>();
	private static final List<String> installs = new ArrayList<>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.4", 80), 0);
		server.createContext("/", AdServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void setBalance(int points) {
		balance = points;
	}

	public static synchronized int balance() {
		return balance;
	}

	public static synchronized void putData(String key, String value) {
		data.put(key, value);
	}

	/** The install reports received, as their data JSON. */
	public static synchronized List<String> installs() {
		return new ArrayList<>(installs);
	}

	/** Goods counts the goods wall synced when the user left it. */
	public static synchronized Map<String, String> synced() {
		return new HashMap<>(synced);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			synchronized (AdServer.class) {
				String name = p.length > 2 ? p[2] : "";
				JSONObject d = p.length > 3 && !name.matches("img|apk|page")
						? new JSONObject(new String(Base64.getUrlDecoder().decode(p[3]), StandardCharsets.UTF_8)).getJSONObject("data")
						: new JSONObject();
				if ("img".equals(name)) {
					body = picture(p[3]);
					type = "image/png";
				} else if ("apk".equals(name)) {
					body = apk(p[3]);
					type = "application/vnd.android.package-archive";
				} else if (name.matches("offers|more|adfull|login|recharge|page")) {
					body = page(name).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					body = answer(name, d).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (RuntimeException | JSONException e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(String name, JSONObject d) throws JSONException {
		switch (name) {
		case "banner": {
			String[] ad = ADS[nextBanner++ % ADS.length];
			return b64(new JSONObject().put("data", new JSONObject().put("adshowtype", "0").put("res", "")
					.put("title", ad[1]).put("subtitle", ad[2]).put("style", "0").put("screenready", "null")
					.put("img_url", AD + "/advg/img/ad" + ad[0] + ".png").put("wap_url", AD + "/advg/page/" + ad[0])));
		}
		case "notification": {
			String[] ad = ADS[nextNotification++ % ADS.length];
			return b64(new JSONObject().put("data", new JSONObject().put("ad_name", ad[1]).put("ad_tag", ad[1] + "：" + ad[2])
					.put("ad_desc", ad[2]).put("ad_targeturl", AD + "/advg/page/" + ad[0])));
		}
		case "usrinfo":
			return new JSONObject().put("imei", d.optString("imei")).put("points", balance).toString();
		case "chgmnyva": {
			int money = d.getInt("money");
			boolean ok = money <= balance;
			balance -= ok ? money : 0;
			return b64(new JSONObject().put("code", ok ? "000" : "002").put("message", ok ? "Success" : "Lackofbalance")
					.put("flownumber", d.getString("flownumber")).put("points", balance));
		}
		case "usraction": {
			String id = d.getString("action_id");
			actions.merge(id, 1, Integer::sum);
			return new JSONObject().put("action_id", id).put("count", actions.get(id)).toString();
		}
		case "sms":
			return new JSONObject().put("port", "10669588").put("content", "JZ" + d.optString("app_list_id")).toString();
		case "goodslist": {
			JSONArray list = new JSONArray();
			for (String[] g : GOODS) {
				list.put(new JSONObject().put("vgood_id", g[0]).put("type", g[1]).put("name", g[2]).put("price", g[3])
						.put("limit", g[4]).put("amount", String.valueOf(owned.getOrDefault(g[0], 0)))
						.put("icon", AD + "/advg/img/good" + g[0] + ".png"));
			}
			return b64(new JSONObject().put("code", "000").put("data", list));
		}
		case "goodtrad": {
			String id = d.getString("vgood_id");
			int price = 0;
			for (String[] g : GOODS) {
				price = g[0].equals(id) ? Integer.parseInt(g[3]) : price;
			}
			if (price == 0 || price > balance) {
				return b64(new JSONObject().put("code", price == 0 ? "001" : "002").put("message", price == 0 ? "没有该物品" : "余额不足"));
			}
			balance -= price;
			owned.merge(id, 1, Integer::sum);
			return b64(new JSONObject().put("code", "000").put("message", "购买成功"));
		}
		case "svgoodsdk": {
			JSONArray goods = d.getJSONArray("goods");
			for (int i = 0; i < goods.length(); i++) {
				synced.put(goods.getJSONObject(i).getString("vgood_id"), goods.getJSONObject(i).getString("scnt"));
			}
			return "succ";
		}
		case "alipay":
			return new JSONObject().put("status", "unpaid").put("subject", d.optString("subject"))
					.put("price", d.optString("price")).toString();
		case "install":
			installs.add(d.toString());
			return "succ";
		default:
			return data.getOrDefault(name, "null");
		}
	}

	private static String b64(JSONObject json) {
		return Base64.getUrlEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String page(String name) {
		return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
				+ "<p id=\"imei\"></p><script>document.getElementById('imei').innerText = window.JuZiUrl ? JuZiUrl.getImei() : '';</script>"
				+ "<a href=\"" + AD + "/advg/apk/jzenglish.apk\">橘子英语</a> <a href=\"javascript:JuZiUrl.closeWebview()\">关闭</a>"
				+ "</body></html>";
	}

	private static byte[] picture(String name) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"com.example." + name.replace(".apk", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
