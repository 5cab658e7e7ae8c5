/*
 * A plain stand-in for the app's backend. The real backend is a large property database service
 * with sign-in and paid subscriptions; it is not rebuilt here. This is a small program on the JDK's
 * own HTTP server that listens on 127.0.0.1 only and lets the app's code run against it.
 * With tls(port) it also answers, through the same handler, over HTTPS on that port (443 for the
 * app's fixed https://www.portal.example, www.property-portal.example and www.listings.example,
 * which the test JVM's hosts file points at 127.0.0.1); the certificate for those names is the JVM
 * default SSL context's key store, stubs/server/stubserver.p12 (pom.xml's argLine).
 *
 * What it answers: every path the app posts to (/mobile/..., /common/..., /srx/.../*.srx), with the
 * parameters taken from the query string, a form-encoded body or a multipart/form-data body (text
 * parts as parameters, file parts recorded by name and size). The `action` parameter chooses the
 * operation; a request without one is keyed by its path. Every request is recorded.
 * - Sign-in, answered here unless a test put a reply for the action: getMobileApiHost (this
 *   server's own base URL), login (a known
 *   email and its password, or an empty password for a user who signed in before, gets the `user`
 *   object the app stores, with no subscription unless setSubscription gave one), retrievePassword
 *   and resetAccount (a message under `Error`, the key the app shows), isStreetSineUser (staff flag).
 * - Any other action: the reply set for it with put, else dataDir/<action>.json (a path key reads
 *   dataDir/<path>.json), else for a write (save..., update..., delete...) the success shape
 *   SUCCESS, else the error shape that the app shows.
 *
 * How to control it: in-process, StubServer.start(port or 0, dataDir or null), tls(443), put, addUser,
 * setSubscription, setStaff, requests, reset, stop. Over HTTP: POST /stub/put (action, reply),
 * POST /stub/user (email, password), POST /stub/subscription (email, code), POST /stub/staff
 * (email, staff=true|false), GET /stub/requests (JSON array), POST /stub/reset.
 * Run alone: java stubserver.StubServer PORT [DATA_DIR]. dataDir/users.json may hold users as
 * {"email": "password", ...}; nothing but setSubscription gives a subscription code.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public final class StubServer {

	/** One recorded request: its path, its parameters, and its uploaded files (part name to size). */
	public record Request(String path, Map<String, String> params, Map<String, Long> files) {
	}

	private record User(String email, String password, String id) {
	}

	/**
	 * The reply to a write. The app's checks pass a reply that has no key "error" in any case and
	 * has the caller's dataKey; write callers use Success, success, successMessage or result, and
	 * the two that compare result want "success" (also passes the SVE check, which fails only on
	 * "error" or "fatal").
	 */
	public static final String SUCCESS = "{\"result\":\"success\",\"Success\":\"success\",\"success\":\"success\",\"successMessage\":\"success\"}";

	private static final String[] WRITE_VERBS = { "add", "save", "update", "delete", "remove", "send", "submit", "create", "register",
			"cancel", "set", "upload", "tie", "invite", "notify", "broadcast", "change", "email", "import", "renew", "repost", "request",
			"shortlist", "signup", "logout", "mark", "edit", "post" };

	private static final Pattern JSON_PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final HttpServer http;
	private HttpsServer https;
	private final File dataDir;
	private final Map<String, String> replies = new ConcurrentHashMap<>();
	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
	private final Set<String> staff = ConcurrentHashMap.newKeySet();
	private final Set<String> signedIn = ConcurrentHashMap.newKeySet();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	private final AtomicInteger nextId = new AtomicInteger(1001);

	private StubServer(int port, String dataDir) throws IOException {
		this.dataDir = dataDir == null ? null : new File(dataDir);
		loadUsers();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on 127.0.0.1 at port (0 picks a free one), reading replies and users.json from dataDir if not null. */
	public static StubServer start(int port, String dataDir) throws IOException {
		return new StubServer(port, dataDir);
	}

	/** Also answers over HTTPS on 127.0.0.1 at port, with the JVM's default key store (-Djavax.net.ssl.keyStore). */
	public StubServer tls(int port) throws Exception {
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext("/", this::handle);
		https.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** What the app's base URL setting (PackageUtil.setBaseUrl) should hold to reach this server. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		if (https != null) {
			https.stop(0);
		}
	}

	/** Sets the raw JSON reply for an action (or, for requests without an action, a path). */
	public void put(String action, String replyJson) {
		replies.put(action, replyJson);
	}

	public void addUser(String email, String password) {
		users.put(key(email), new User(email, password, String.valueOf(nextId.getAndIncrement())));
	}

	/** Gives a user a subscription code (HRB, HRD, ...) for its next login; null or "" takes it away. */
	public void setSubscription(String email, String code) {
		if (code == null || code.isEmpty()) {
			subscriptions.remove(key(email));
		} else {
			subscriptions.put(key(email), code);
		}
	}

	/** Staff as the app asks it: isStreetSineUser answers result "true" for this email. */
	public void setStaff(String email, boolean isStaff) {
		if (isStaff) {
			staff.add(key(email));
		} else {
			staff.remove(key(email));
		}
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Forgets replies, users, subscriptions, staff, sign-ins and requests; users.json is read again. */
	public void reset() {
		replies.clear();
		users.clear();
		subscriptions.clear();
		staff.clear();
		signedIn.clear();
		requests.clear();
		loadUsers();
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, Long> files = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, params, files);
			} else if (body.length > 0 && (type.equals("null") || type.contains("x-www-form-urlencoded"))) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			} else if (body.length > 0) {
				files.put("body", (long) body.length);
			}
			if (path.startsWith("/stub/")) {
				reply = control(path, params);
			} else {
				requests.add(new Request(path, Collections.unmodifiableMap(params), Collections.unmodifiableMap(files)));
				reply = answer(params.getOrDefault("action", ""), path, params);
			}
		} catch (Exception e) {
			reply = error("Stand-in failure: " + e);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String control(String path, Map<String, String> params) {
		switch (path) {
		case "/stub/put":
			put(params.get("action"), params.get("reply"));
			break;
		case "/stub/user":
			addUser(params.get("email"), params.get("password"));
			break;
		case "/stub/subscription":
			setSubscription(params.get("email"), params.get("code"));
			break;
		case "/stub/staff":
			setStaff(params.get("email"), Boolean.parseBoolean(params.get("staff")));
			break;
		case "/stub/reset":
			reset();
			break;
		case "/stub/requests":
			return requestsJson();
		default:
			return error("Unknown control path " + path);
		}
		return "{\"result\":\"ok\"}";
	}

	private String answer(String action, String path, Map<String, String> params) throws IOException {
		// A reply a test put for an action comes first, sign-in included (e.g. a locked account).
		if (!action.isEmpty() && replies.containsKey(action)) {
			return replies.get(action);
		}
		switch (action) {
		case "getMobileApiHost":
			return "{\"result\":{\"url\":" + quote(baseUrl()) + "}}";
		case "login":
			return login(params.getOrDefault("username", "").trim(), params.getOrDefault("password", ""));
		case "retrievePassword":
		case "resetAccount":
			String email = params.getOrDefault("userName", "").trim();
			if (!users.containsKey(key(email))) {
				return "{\"Error\":" + quote("No account found for " + email + ".") + "}";
			}
			return "{\"Error\":" + quote(action.equals("resetAccount") ? "Your account has been reset. Please log in again."
					: "Your password has been sent to " + email + ".") + "}";
		case "isStreetSineUser":
			return "{\"result\":\"" + staff.contains(key(params.get("uid"))) + "\"}";
		default:
			String name = action.isEmpty() ? path : action;
			String reply = replies.get(name);
			if (reply != null) {
				return reply;
			}
			File file = dataFile(name);
			if (file != null && file.isFile()) {
				return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
			if (!action.isEmpty() && isWrite(action)) {
				return SUCCESS;
			}
			return error("The stand-in server has no reply for " + name + ".");
		}
	}

	/** Error under "Error": LoginDialog shows it, and LoginHelper.isLoginSuccessful fails on it. */
	private String login(String email, String password) {
		User user = users.get(key(email));
		boolean ok = user != null && (password.isEmpty() ? signedIn.contains(key(email)) : password.equals(user.password()));
		if (!ok) {
			return "{\"Error\":\"Invalid email or password.\"}";
		}
		signedIn.add(key(email));
		StringBuilder sb = new StringBuilder("{\"user\":{\"id\":").append(quote(user.id()));
		sb.append(",\"userid\":").append(quote(user.email()));
		sb.append(",\"username\":").append(quote(user.email().replaceFirst("@.*", "")));
		sb.append(",\"encryptedUserId\":").append(quote("E" + user.id()));
		sb.append(",\"isSrxMember\":\"No\",\"canSubmitExclusive\":\"No\"");
		String code = subscriptions.get(key(email));
		if (code != null) {
			sb.append(",\"subscriptionType\":").append(quote(code));
		}
		return sb.append("}}").toString();
	}

	/** The shape the app shows: checkResponse shows any-case "error", checkResponseSve needs result "error". */
	private static String error(String message) {
		return "{\"result\":\"error\",\"error\":" + quote(message) + "}";
	}

	private static boolean isWrite(String action) {
		String lower = action.toLowerCase();
		for (String verb : WRITE_VERBS) {
			if (lower.startsWith(verb)) {
				return true;
			}
		}
		return false;
	}

	private File dataFile(String name) {
		if (dataDir == null || name.contains("..") || name.contains("\\")) {
			return null;
		}
		return new File(dataDir, (name.startsWith("/") ? name.substring(1) : name) + ".json");
	}

	private void loadUsers() {
		File file = dataDir == null ? null : new File(dataDir, "users.json");
		if (file == null || !file.isFile()) {
			return;
		}
		try {
			Matcher m = JSON_PAIR.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				addUser(unescape(m.group(1)), unescape(m.group(2)));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	private String requestsJson() {
		StringBuilder sb = new StringBuilder("[");
		for (Request r : requests()) {
			sb.append(sb.length() > 1 ? "," : "").append("{\"path\":").append(quote(r.path()));
			sb.append(",\"params\":").append(object(r.params())).append(",\"files\":").append(object(r.files())).append("}");
		}
		return sb.append("]").toString();
	}

	private static String object(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, ?> e : map.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(":");
			sb.append(e.getValue() instanceof Long ? e.getValue().toString() : quote(String.valueOf(e.getValue())));
		}
		return sb.append("}").toString();
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (!name.isEmpty()) {
				params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Bytes are read as ISO-8859-1 so that string offsets are byte offsets; text parts are then decoded as UTF-8. */
	private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Long> files) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) {
			return;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = all.split(Pattern.quote("--" + b.group(1)));
		for (String part : parts) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			if (Pattern.compile("(?i)filename=").matcher(headers).find()) {
				files.put(name.group(1), (long) content.length());
			} else {
				params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		return sb.append('"').toString();
	}

	private static String unescape(String s) {
		return s.replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\");
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("Stand-in backend listening on " + server.baseUrl());
	}
}
