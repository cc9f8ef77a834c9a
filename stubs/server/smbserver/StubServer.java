/*
 * Stand-in for the app's server, which is not served: HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443, the build's key in
 * -Dsmbserver.keystore) routing on the path suffix and m/c/a, never the host.
 */
package smbserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps its data in memory (Store) and answers in the {code, info, result} envelope; media and the update package are
 * generated (Media), other pages are plain HTML (Pages).
 */
public class StubServer {

	private static StubServer running;

	private final Store store = new Store();
	private final Api api = new Api(store);

	private StubServer(int port, int httpsPort) throws IOException, JSONException, GeneralSecurityException {
		listen(HttpServer.create(address(port), 0));
		HttpsServer https = HttpsServer.create(address(httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		listen(https);
	}

	private static InetSocketAddress address(int port) {
		return new InetSocketAddress(System.getProperty("smbserver.address", "127.0.0.1"), port);
	}

	private void listen(HttpServer server) {
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	/** The key and certificate that the build made for the hosts (the test JVM trusts it as its trust store). */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] password = System.getProperty("smbserver.keystorePassword", "smbserver").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("smbserver.keystore", "target/smbserver.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		return tls;
	}

	/** Starts the server once per JVM (ports 80 and 443, or -Dsmbserver.port and -Dsmbserver.httpsPort). */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer(Integer.getInteger("smbserver.port", 80), Integer.getInteger("smbserver.httpsPort", 443));
			} catch (IOException | JSONException | GeneralSecurityException e) {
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
				+ Integer.getInteger("smbserver.port", 80) + " and :" + Integer.getInteger("smbserver.httpsPort", 443));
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
			} else if (path.endsWith("/index.php") && "api".equals(params.get("c")) && !(exchange instanceof HttpsExchange)) {
				status = 403; // the account and contest API, with its passwords and tokens, is served over HTTPS only
				body = new byte[0];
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
