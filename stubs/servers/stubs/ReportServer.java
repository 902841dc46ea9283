/*
 * Stand-in for the usage-report and feedback service of the bundled SDK com.torravik.main
 * (data.sdkservice.example, 127.0.0.3:80 in stubs/hosts). It holds the app's configuration and answers it on
 * POST /jdconfig/appconfig/, keeps every batch posted to /jdcollect/KEY/ (KEY = jz_init, jz_ua, jz_pv, jz_err,
 * jz_fina, jz_fd), files the questions and replies of the feedback batches (jz_fd) under their question, and on
 * POST /jdconfig/feedback/ answers the conversation of the asked question (qid) with the answers staff added.
 * Answers are "001" followed by the URL-encoded JSON; an unknown question is "002". While down, it answers 503.
 * A test can hold the report uploads that arrive (hold) and have them answered later (release).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportServer {
	private static HttpServer server;
	private static String config;
	private static boolean down;
	private static CountDownLatch arrived;
	private static CountDownLatch released;
	private static final Map<String, List<JSONObject>> uploads = new HashMap<>();
	private static final Map<String, JSONArray> conversations = new HashMap<>();

	private ReportServer() {
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
		server.createContext("/jdconfig/", ReportServer::handle);
		server.createContext("/jdcollect/", ReportServer::handle);
		server.start();
	}

	/** Back to the start: the default configuration (send policy 1), no uploads, no questions, up. */
	public static synchronized void reset() {
		config = "{\"policy\":\"1\",\"config\":{\"feedback\":\"1\"}}";
		down = false;
		release();
		uploads.clear();
		conversations.clear();
	}

	/** Sets the configuration the service hands out ({"policy": …, "config": {…}}). */
	public static synchronized void setConfig(String json) {
		config = json;
	}

	/** While down, every request is answered 503. */
	public static synchronized void setDown(boolean isDown) {
		down = isDown;
	}

	/** From now on report uploads wait until release(); the latch returned opens when the first arrives. */
	public static synchronized CountDownLatch hold() {
		arrived = new CountDownLatch(1);
		released = new CountDownLatch(1);
		return arrived;
	}

	/** The held uploads, and those that arrive from now on, are answered. */
	public static synchronized void release() {
		if (released != null) {
			released.countDown();
		}
		released = null;
	}

	/** What an upload to path waits on, or null. */
	private static synchronized CountDownLatch gate(String path) {
		if (released == null || !path.startsWith("/jdcollect/")) {
			return null;
		}
		arrived.countDown();
		return released;
	}

	/** The batches received under KEY, in arrival order. */
	public static synchronized List<JSONObject> uploads(String key) {
		return new ArrayList<>(uploads.getOrDefault(key, new ArrayList<>()));
	}

	/** Staff answer the question qid. */
	public static synchronized void answer(String qid, String content) throws JSONException {
		JSONObject answer = new JSONObject().put("rpg", "a").put("class", qid).put("content", content)
				.put("adtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		conversations.get(qid).put(answer);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		CountDownLatch gate = gate(path);
		try {
			if (gate != null) {
				gate.await();
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		String answer;
		try {
			answer = reply(path, form(body).get("data"));
		} catch (JSONException | RuntimeException e) {
			answer = "003";
		}
		if (answer == null) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static synchronized String reply(String path, String data) throws JSONException {
		if (down) {
			return null;
		}
		if (path.equals("/jdconfig/appconfig/")) {
			return "001" + URLEncoder.encode(config, StandardCharsets.UTF_8);
		}
		if (path.equals("/jdconfig/feedback/")) {
			JSONArray conversation = conversations.get(new JSONObject(data).getString("qid"));
			return conversation == null ? "002" : "001" + URLEncoder.encode(conversation.toString(), StandardCharsets.UTF_8);
		}
		if (path.startsWith("/jdcollect/")) {
			String key = path.substring("/jdcollect/".length()).replace("/", "");
			JSONObject batch = new JSONObject(data);
			uploads.computeIfAbsent(key, k -> new ArrayList<>()).add(batch);
			if (key.equals("jz_fd")) {
				JSONArray items = batch.getJSONArray("data");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					conversations.computeIfAbsent(item.getString("class"), k -> new JSONArray()).put(item);
				}
			}
			return "001";
		}
		return "004";
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}
}
