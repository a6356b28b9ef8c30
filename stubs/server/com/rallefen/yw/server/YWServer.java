package com.rallefen.yw.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stands for the app's own backend (api gateway, user centre, PMH, framework Sys services, log
 * server, upload servlet and web pages), on one loopback port with com.sun.net.httpserver.
 * Every URL the app's ApiScheme holds may point here: routes match the end of the path
 * ("…/jms/fetchData.do", "…fetchData.doSys/CheckVersion", "…/user/login.do" all work), and a
 * request that carries procedureName is a procedure call.
 *
 * In-process: {@code YWServer server = YWServer.start(0);} then the getters give the URLs to set on
 * the app's strategy. Alone: {@code main} (port from the first argument or -Dyw.server.port, default 8080);
 * it prints the verify codes it issues, as the text messages they stand for.
 */
public final class YWServer {
	/**
	 * one procedure or path: returns the reply's data (a JsonElement), a whole reply text (String) or
	 * a Raw reply; throws Fail
	 */
	interface Handler {
		Object handle(Call c);
	}

	private static final String COOKIE = "JSESSIONID";
	private static final Pattern FIELD = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

	final Map<String, Handler> procedures = new HashMap<>();
	/** matched on the end of the path */
	final Map<String, Handler> paths = new LinkedHashMap<>();
	/** matched on a marker in the path; what follows the marker is the call's "id" */
	final Map<String, Handler> prefixes = new LinkedHashMap<>();
	private final HttpServer mHttp;
	private final ExecutorService mPool;
	private final Store mStore;
	private final String mBase;

	private YWServer(int port) throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
		mStore = new Store(mBase);
		new Procedures(mStore).register(this);
		new UserCenter(mStore).register(this);
		mPool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "yw-server");
			t.setDaemon(true);
			return t;
		});
		mHttp.setExecutor(mPool);
		mHttp.createContext("/", this::serve);
		mHttp.start();
	}

	/** starts the server on a loopback port (0 = a free one) */
	public static YWServer start(int port) throws IOException {
		return new YWServer(port);
	}

	public void stop() {
		mHttp.stop(0);
		mPool.shutdownNow();
	}

	/** http://127.0.0.1:port/ : user centre, PMH, log server and Sys root */
	public String getBaseUrl() {
		return mBase;
	}

	/** the procedure gateway */
	public String getApiUrl() {
		return mBase + "jms/fetchData.do";
	}

	public String getUpFileUrl() {
		return mBase + "uploadServlet?dir=appImage";
	}

	public String getWebAppUrl() {
		return mBase + "wx/";
	}

	public String getPointHelpUrl() {
		return mBase + "activity/points/showHelp.kq";
	}

	// ---- what tests may read ----

	/** the last verify code issued to a mobile, or null */
	public String getLastVerifyCode(String mobile) {
		synchronized (mStore) {
			return mStore.codes.get(mobile);
		}
	}

	/** every member as UserInfoModel plus the MemberPageInfoModel counts */
	public List<JsonObject> getMembers() {
		synchronized (mStore) {
			return mStore.members.values().stream().map(m -> {
				JsonObject o = mStore.pageInfo(m, null);
				mStore.userInfo(m).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
				return o;
			}).collect(Collectors.toList());
		}
	}

	/** every share, newest first, as SharedModel */
	public List<JsonObject> getShares() {
		synchronized (mStore) {
			return mStore.shares(s -> true).stream().map(s -> mStore.share(s, null)).collect(Collectors.toList());
		}
	}

	/** the log records the framework sent (decoded JSON) */
	public List<String> getLogs() {
		synchronized (mStore) {
			return new ArrayList<>(mStore.logs);
		}
	}

	/** the devices: what app_bind_device bound (token, type, member) and the last position app_device_position took */
	public Map<String, JsonObject> getDevices() {
		synchronized (mStore) {
			return new LinkedHashMap<>(mStore.devices);
		}
	}

	/**
	 * hands the device a push message, as the backend's operators do: the app's polling fetches it once; type 1
	 * opens a topic, 2 an activity (by id), 3 the link, 4 the messages
	 */
	public void push(String deviceKey, int type, int id, String text, String url) {
		synchronized (mStore) {
			mStore.push("device:" + deviceKey, text, mStore.next("push"), type, id, url);
		}
	}

	/** sets a field of an activity, as the backend's operators do (a relative URL is on this server) */
	public void setActivity(String activityId, String key, String value) {
		synchronized (mStore) {
			mStore.activities.get(activityId).addProperty(key, value);
		}
	}

	/** the feedback Sys/RecordFeedback took */
	public List<JsonObject> getFeedbacks() {
		synchronized (mStore) {
			return new ArrayList<>(mStore.feedbacks);
		}
	}

	public static void main(String[] args) throws IOException {
		YWServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("yw.server.port", "8080")));
		System.out.println("YW stand-in backend on " + server.getBaseUrl());
		System.out.println("api url:      " + server.getApiUrl());
		System.out.println("upload url:   " + server.getUpFileUrl());
		System.out.println("web app url:  " + server.getWebAppUrl());
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		Call c = new Call(ex.getRequestURI().getRawPath());
		try {
			Object out;
			try {
				read(ex, c);
				Handler h = route(c);
				synchronized (mStore) {
					out = h == null ? new Call.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null)
							: h.handle(c);
				}
			} catch (Call.Fail f) {
				out = envelope(f.status, new JsonPrimitive(f.getMessage()));
			}
			if (c.newSession != null) {
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + c.newSession + "; Path=/"
						+ (c.newSession.isEmpty() ? "; Max-Age=0" : ""));
			}
			if (out instanceof Call.Raw) {
				Call.Raw raw = (Call.Raw) out;
				if (raw.location != null) ex.getResponseHeaders().add("Location", raw.location);
				write(ex, raw.code, raw.type, raw.body);
			} else {
				String text = out instanceof String ? (String) out
						: envelope("1", out instanceof JsonElement ? (JsonElement) out : Store.json(null));
				write(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			write(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static String envelope(String status, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.add("data", data);
		return Store.GSON.toJson(o);
	}

	private static void write(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Handler route(Call c) {
		if (!c.p("procedureName").isEmpty()) {
			Handler h = procedures.get(c.p("procedureName"));
			if (h == null) throw Call.fail("未知的接口 " + c.p("procedureName"));
			return h;
		}
		for (Map.Entry<String, Handler> e : paths.entrySet()) {
			if (c.path.endsWith(e.getKey())) return e.getValue();
		}
		for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
			int at = c.path.indexOf(e.getKey());
			if (at >= 0) {
				c.params.put("id", c.path.substring(at + e.getKey().length()));
				return e.getValue();
			}
		}
		return null;
	}

	private static void read(HttpExchange ex, Call c) throws IOException {
		pairs(ex.getRequestURI().getRawQuery(), c.params);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = readAll(ex.getRequestBody());
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), c);
		} else if (body.length > 0) {
			pairs(new String(body, StandardCharsets.UTF_8), c.params);
		}
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";\\s*")) {
				if (cookie.startsWith(COOKIE + "=")) c.session = cookie.substring(COOKIE.length() + 1);
			}
		}
		if (!c.p("procedureName").isEmpty() && !c.p("parameters").isEmpty()) {
			JsonElement parameters = Store.json(c.params.get("parameters"));
			if (!parameters.isJsonObject()) throw Call.fail("参数格式错误");
			c.json = parameters.getAsJsonObject();
		}
	}

	/**
	 * "a=1&b=2" pairs; a value starts where "&name=" does (so raw JSON with "&" inside stays whole), and
	 * a value sent unencoded (raw JSON: quotes or braces) is kept as it came
	 */
	private static void pairs(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			boolean raw = value.indexOf('"') >= 0 || value.indexOf('{') >= 0 || value.indexOf('[') >= 0;
			into.put(decode(name), raw ? value : decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Call c) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2;
			int next = indexOf(body, sep, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + blank.length, Math.max(head + blank.length, next - 2));
			Matcher field = FIELD.matcher(headers), file = FILE.matcher(headers);
			String name = field.find() ? field.group(1) : "";
			if (file.find()) {
				c.files.add(new Call.Upload(name, file.group(1), data));
			} else {
				c.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
