// Stands in for the app's backend: HTTP on 127.0.0.1:80 (and HTTPS on 443 when server.tls.keystore is set),
// routing by path to the Api handlers that every *Api class of this package registers.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Api> routes = new HashMap<>();
	private final int httpPort, httpsPort;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	public Store store;

	public BackendServer() {
		this(80, 443);
	}

	public BackendServer(int httpPort, int httpsPort) {
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		try {
			String[] names = new File(BackendServer.class.getResource("BackendServer.class").toURI()).getParentFile().list();
			Arrays.sort(names);
			for (String f : names)
				if (f.matches("\\w+Api\\.class") && !f.equals("Api.class"))
					Class.forName("server." + f.substring(0, f.length() - 6), true, BackendServer.class.getClassLoader())
							.getMethod("register", BackendServer.class).invoke(null, this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Serves a path (without host and /index.php), e.g. "/port/account/verify_credentials1". */
	public void route(String path, Api api) {
		if (routes.put(path, api) != null) throw new IllegalStateException("route registered twice: " + path);
	}

	/** Starts listening with a fresh store. */
	public BackendServer start() throws Exception {
		store = new Store();
		pool = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
		String keystore = System.getProperty("server.tls.keystore");
		if (keystore != null) {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keystore)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			https.createContext("/", this::serve);
			https.setExecutor(pool);
			https.start();
		}
		return this;
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (pool != null) pool.shutdownNow();
		http = null;
		https = null;
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			if (path.startsWith("/index.php")) path = path.substring(10);
			if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
			System.out.println("[server] " + ex.getRequestMethod() + " " + path);
			if (path.startsWith("/uploads/")) {
				byte[] b = store.uploads.get(path.substring(9));
				send(ex, b == null ? 404 : 200, type(path), b == null ? new byte[0] : b);
				return;
			}
			Api api = routes.get(path);
			if (api == null) {
				send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req req = new Req(store, ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			Object out;
			synchronized (store) {
				out = api.handle(req);
			}
			if (out instanceof String html) send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
