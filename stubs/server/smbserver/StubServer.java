/* Stand-in for the app's server, which is not served: an HTTP server (127.0.0.1:80) routing on the path suffix and m/c/a, never the host. */
package smbserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Keeps its data in memory (Store) and answers in the {code, info, result} envelope; media and the update package are
 * generated (Media), other pages are plain HTML (Pages).
 */
public class StubServer {

	private static StubServer running;

	private final HttpServer http;
	private final Store store = new Store();
	private final Api api = new Api(store);

	private StubServer(int port) throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress(System.getProperty("smbserver.address", "127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	/** Starts the server once per JVM (port 80, or -Dsmbserver.port). */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer(Integer.getInteger("smbserver.port", 80));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("the server stand-in cannot listen", e);
			}
		}
		return running;
	}

	public Store store() {
		return store;
	}

	public static void main(String[] args) {
		start();
		System.out.println("[stub-server] listening on " + System.getProperty("smbserver.address", "127.0.0.1") + ":"
				+ Integer.getInteger("smbserver.port", 80));
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> params = params(exchange);
			byte[] body;
			String type = "application/json; charset=utf-8";
			int status = 200;
			if (path.contains("/media/")) {
				body = store.media(path.substring(path.indexOf("/media/")));
				type = Media.contentType(path);
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else if (path.endsWith("/api/handset/update/download")) {
				body = Media.apk();
				type = "application/vnd.android.package-archive";
			} else {
				JSONObject reply = api.answer(path, params);
				if (reply == null) {
					body = Pages.page(path, params, store).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					body = reply.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (RuntimeException | JSONException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The query, the form body and the fields of the rqdata JSON, in one map. */
	static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> params = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		byte[] raw = read(exchange.getRequestBody());
		parse(new String(raw, StandardCharsets.UTF_8), params);
		String rqdata = params.get("rqdata");
		if (rqdata != null) {
			JSONObject json = new JSONObject(rqdata);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				params.put(key, json.optString(key));
			}
		}
		return params;
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s; // client B appends values without encoding them
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
