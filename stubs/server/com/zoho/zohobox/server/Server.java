/*
 * Answers the platform's HTTP operations from one XML data file held in memory, not from stored
 * accounts and applications, so reset, or a new start, brings records, tokens, uploads and logs
 * back to what the file holds. Each request is routed under one lock on this object, so requests
 * run one at a time however many pool threads take them.
 */
package com.zoho.zohobox.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the platform's server, for local runs and tests: answers the operations that the app's framework
 * (com.zoho.creator.jframework.ZOHOCreator) calls, on 127.0.0.1 (JDK com.sun.net.httpserver), computed from the data of stubs/server/data.xml. Sign-in is a plain
 * stand-in page that sets the IAMAUTHTOKEN cookie for a user name and password of the data.
 */
public final class Server {

	/** The port of the app's settings (res/raw/zc: http://localhost:8077). */
	public static final int DEFAULT_PORT = 8077;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Path dataFile;
	private Store store;

	private Server(int port, Path dataFile) throws IOException {
		this.dataFile = dataFile;
		this.store = new Store(dataFile);
		// Binds to the loopback address only, so unlike the platform's public server it answers
		// just on the same machine; port 0 lets the system pick a free port, read back through
		// getPort.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "server-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port) with the default data file. */
	public static Server start(int port) {
		return start(port, defaultDataFile());
	}

	public static Server start(int port, Path dataFile) {
		try {
			return new Server(port, dataFile);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the server stand-in on port " + port + ": " + e.getMessage(), e);
		}
	}

	/** System property zc.server.data, else stubs/server/data.xml under the working directory. */
	public static Path defaultDataFile() {
		String prop = System.getProperty("zc.server.data");
		return prop != null ? Paths.get(prop) : Paths.get("stubs", "server", "data.xml");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Reloads the data file: records, tokens, uploads, settings and logs start again. */
	public synchronized void reset() {
		store = new Store(dataFile);
	}

	/** The cookie a sign-in sets ("IAMAUTHTOKEN=..."), as the browser would get it. */
	public synchronized String signIn(String user, String password) {
		String cookie = store.signIn(user, password);
		if (cookie.startsWith("error=")) {
			throw new IllegalArgumentException(cookie);
		}
		return cookie;
	}

	/** The fire-and-forget reports received (stats, unsupported URLs, page errors), oldest first. */
	public synchronized List<String> log() {
		return new ArrayList<>(store.log);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
		Server s = start(port, data);
		System.out.println("Server stand-in on " + s.getUrl() + " (data " + data.toAbsolutePath() + ")");
	}

	// ---------------------------------------------------------------- requests

	/** Decodes a=1&b=2 (repeated names kept in order). */
	static Map<String, List<String>> parseQuery(String q) {
		Map<String, List<String>> map = new LinkedHashMap<>();
		if (q == null || q.isEmpty()) {
			return map;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
		return map;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			Map<String, List<String>> p = parseQuery(uri.getRawQuery());
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			boolean raw = uri.getPath().endsWith("/upload");
			if (!raw && body.length > 0 && (ctype == null || ctype.contains("x-www-form-urlencoded"))) {
				parseQuery(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> p.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
			}
			List<String> parts = new ArrayList<>();
			for (String s : uri.getRawPath().split("/")) {
				if (!s.isEmpty()) {
					parts.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
				}
			}
			Object answer;
			synchronized (this) {
				answer = route(ex, parts, p, body);
			}
			if (answer instanceof Document doc) {
				send(ex, 200, "text/xml; charset=UTF-8", Xml.toString(doc).getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof Store.Raw r) {
				send(ex, r.status(), r.type(), r.body());
			}
		} catch (Store.Fail f) {
			Document doc = Xml.response();
			Xml.text(doc.getDocumentElement(), "error", f.getMessage(), "code", f.code);
			int status = switch (f.code) {
			case 10 -> 401;
			case 2 -> 403;
			case 7, 8 -> 404;
			default -> 400;
			};
			send(ex, status, "text/xml; charset=UTF-8", Xml.toString(doc).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			Document doc = Xml.response();
			Xml.text(doc.getDocumentElement(), "error", "Server error: " + e, "code", 5);
			send(ex, 500, "text/xml; charset=UTF-8", Xml.toString(doc).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private String token(HttpExchange ex, Map<String, List<String>> p) {
		String t = ex.getRequestHeaders().getFirst("Authorization");
		if (t != null) {
			t = t.replaceFirst("^(Zoho-oauthtoken|Zoho-authtoken)\\s+", "").trim();
		}
		if (t == null || t.isEmpty()) {
			t = Store.first(p, "authtoken");
		}
		return t;
	}

	private Object route(HttpExchange ex, List<String> path, Map<String, List<String>> p, byte[] body) throws IOException {
		String method = ex.getRequestMethod();
		int n = path.size();
		if (n >= 2 && path.get(0).equals("accounts")) {
			return accounts(ex, path, p, method);
		}
		if (String.join("/", path).equals("iam/ui/settings/api-tokens.jsp")) {
			return tokensPage(ex, p, method);
		}
		if (n == 2 && path.get(0).equals("places")) {
			if (path.get(1).equals("autocomplete")) {
				return store.places(p);
			} else if (path.get(1).equals("details")) {
				return store.place(p);
			}
		}
		if (n < 2 || !path.get(0).equals("api")) {
			throw new Store.Fail(5, "Unknown path /" + String.join("/", path));
		}
		String token = token(ex, p);
		Store.User u = store.userForToken(token);
		if (n <= 3) {
			String op = String.join("/", path.subList(1, n));
			switch (op) {
			case "user":
				return store.user(u);
			case "user/photo":
				return store.photo(u);
			case "logout":
				return store.logout(token);
			case "applications":
				return store.applications(u);
			case "application":
				return store.application(u, Store.required(p, "appId"));
			case "apks":
				return store.apks(u);
			case "device/register":
				return store.register(u, p);
			case "notification":
				return store.notification(u, p);
			case "feedbackform":
				return store.feedbackForm(u);
			case "stats":
			case "unsupportedurl":
			case "pageerror":
				return store.note(op, p);
			default:
				throw new Store.Fail(5, "Unknown operation " + op);
			}
		}
		Store.App a = store.app(u, path.get(1), path.get(2));
		String what = path.get(3);
		if (n == 4) {
			switch (what) {
			case "sections":
				return store.sections(u, a);
			case "offlinemeta":
				return store.offlineMeta(u, a, Store.all(p, "component"));
			case "search":
				return store.search(u, a, p);
			case "notifications":
				return method.equals("GET") ? store.notificationList(a) : store.notifications(u, a, p);
			case "share":
				return store.share(u, a, p);
			case "file":
				return store.file(a, p);
			default:
				throw new Store.Fail(5, "Unknown operation " + what);
			}
		}
		String op = n > 5 ? path.get(5) : "";
		switch (what) {
		case "form": {
			Store.Form f = (Store.Form) store.comp(a, path.get(4), "form");
			switch (op) {
			case "":
				return store.form(u, f, p);
			case "choices":
				return store.choicesPage(f, p);
			case "add":
				return store.add(u, f, p);
			case "edit":
				return store.edit(f, p);
			case "ondeleterow":
				return store.onDeleteRow(f, p);
			case "onuserinput":
				return store.onUserInput(f, p);
			case "upload":
				return store.upload(f, p, body);
			case "presetimage":
				return store.presetImage(f, p);
			default:
				break;
			}
			break;
		}
		case "view": {
			Store.View v = (Store.View) store.comp(a, path.get(4), "view");
			switch (op) {
			case "":
				return store.view(u, v, p);
			case "subform":
				return store.subformView(u, v, p);
			case "delete":
				return store.delete(v, p);
			case "duplicate":
				return store.duplicate(v, p);
			case "customaction":
				return store.customAction(v, p);
			case "update":
				return store.update(v, p);
			case "pivot":
				return store.pivot(v);
			case "export":
				return store.export(v, p);
			default:
				break;
			}
			break;
		}
		case "page": {
			Store.Comp c = store.comp(a, path.get(4), "page");
			if (op.isEmpty()) {
				return store.page(c);
			} else if (op.equals("function")) {
				return store.pageFunction(c, p);
			}
			break;
		}
		case "html":
			if (op.isEmpty()) {
				return store.html(store.comp(a, path.get(4), "html"));
			}
			break;
		default:
			break;
		}
		throw new Store.Fail(5, "Unknown operation " + String.join("/", path.subList(3, n)));
	}

	// ---------------------------------------------------------------- sign-in stand-in

	/** The accounts token page: a user signs in on it to remove all his tokens (a sign-in past his token limit asks for it); every answer keeps a session cookie. */
	private Object tokensPage(HttpExchange ex, Map<String, List<String>> p, String method) {
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + Long.toHexString(store.random.nextLong()) + "; Path=/");
		String message = "Sign in to remove your tokens";
		if (method.equals("POST")) {
			String ticket = store.removeTokens(Store.first(p, "username"), Store.first(p, "password"));
			if (ticket.startsWith("error=")) {
				message = "Wrong user name or password";
			} else {
				ex.getResponseHeaders().add("Set-Cookie", ticket + "; Path=/");
				message = "Your tokens are removed: tap Done to sign in";
			}
		}
		return Store.Raw.text(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Tokens</title></head><body><p>"
				+ message + "</p><form method=\"post\"><p><input name=\"username\" placeholder=\"User name\"></p>"
				+ "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p><p><button type=\"submit\">Remove my tokens</button></p></form></body></html>");
	}

	private Object accounts(HttpExchange ex, List<String> path, Map<String, List<String>> p, String method) {
		String op = String.join("/", path.subList(1, path.size()));
		if (op.equals("cookie")) {
			String cookie = store.signIn(Store.first(p, "username"), Store.first(p, "password"));
			if (cookie.startsWith("error=")) {
				return Store.Raw.text(403, "text/plain; charset=UTF-8", cookie);
			}
			ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
			return Store.Raw.text(200, "text/plain; charset=UTF-8", cookie);
		}
		if (op.equals("signin") && method.equals("POST")) {
			String cookie = store.signIn(Store.first(p, "username"), Store.first(p, "password"));
			if (cookie.startsWith("error=")) {
				ex.getResponseHeaders().set("Location", "/accounts/signin?" + cookie);
			} else {
				ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
				// A portal's sign-in returns to the portal (its serviceurl).
				String serviceUrl = Store.first(p, "serviceurl");
				boolean toPortal = Store.first(p, "portal") != null && !Store.first(p, "portal").isEmpty() && serviceUrl != null;
				ex.getResponseHeaders().set("Location", toPortal ? serviceUrl : "/accounts/signin/done");
			}
			return Store.Raw.text(302, "text/html; charset=UTF-8", "<html><body>Signing in...</body></html>");
		}
		if (op.equals("signin")) {
			String error = Store.first(p, "error");
			StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>");
			h.append("<h1>Sign in</h1>");
			if (error != null) {
				h.append("<p>").append(error.equals("INVALID_CREDENTIALS") ? "Wrong user name or password" : error.replace("<", "&lt;")).append("</p>");
			}
			h.append("<form method=\"post\" action=\"/accounts/signin\">");
			for (String hidden : List.of("portal", "serviceurl")) {
				if (Store.first(p, hidden) != null) {
					h.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"")
							.append(Store.first(p, hidden).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\">");
				}
			}
			h.append("<p><input name=\"username\" placeholder=\"User name\"></p>")
					.append("<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>")
					.append("<p><button type=\"submit\">Sign in</button></p></form></body></html>");
			return Store.Raw.text(200, "text/html; charset=UTF-8", h.toString());
		}
		if (op.equals("signup") && method.equals("POST")) {
			String cookie = store.signUp(Store.first(p, "username"), Store.first(p, "password"), Store.first(p, "displayName"),
					Store.first(p, "email"), Store.first(p, "portal"));
			if (cookie.startsWith("error=")) {
				String portal = Store.first(p, "portal");
				ex.getResponseHeaders().set("Location", "/accounts/signup?" + cookie + (portal == null ? "" : "&portal=" + URLEncoder.encode(portal, StandardCharsets.UTF_8)));
			} else {
				ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
				ex.getResponseHeaders().set("Location", "/accounts/signin/done");
			}
			return Store.Raw.text(302, "text/html; charset=UTF-8", "<html><body>Signing up...</body></html>");
		}
		if (op.equals("signup")) {
			String error = Store.first(p, "error");
			String portal = Store.first(p, "portal");
			StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign up</title></head><body>");
			h.append("<h1>Sign up</h1>");
			if (error != null) {
				h.append("<p>").append(error.equals("USER_EXISTS") ? "That user name is taken" : "Fill in every field with a valid email").append("</p>");
			}
			h.append("<form method=\"post\" action=\"/accounts/signup\">")
					.append("<input type=\"hidden\" name=\"portal\" value=\"").append(portal == null ? "" : portal.replace("\"", "&quot;").replace("<", "&lt;")).append("\">")
					.append("<p><input name=\"username\" placeholder=\"User name\"></p>")
					.append("<p><input name=\"displayName\" placeholder=\"Your name\"></p>")
					.append("<p><input name=\"email\" placeholder=\"Email\"></p>")
					.append("<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>")
					.append("<p><button type=\"submit\">Sign up</button></p></form></body></html>");
			return Store.Raw.text(200, "text/html; charset=UTF-8", h.toString());
		}
		if (op.equals("signin/done")) {
			return Store.Raw.text(200, "text/html; charset=UTF-8", "<html><body>Signed in.</body></html>");
		}
		throw new Store.Fail(5, "Unknown path /accounts/" + op);
	}
}
