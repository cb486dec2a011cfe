package me.Smc.oo.utils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A loopback HTTP server for the tests, on the port that surefire's OSU_OVERLAY_SERVER names:
 * answers each request with the body put under its "path?query" or its path, 404 otherwise.
 */
public class LocalServer {

	public static final int port = 18765;

	/**
	 * Concurrent collections, since the handler reads and appends on the server's threads while
	 * tests write from theirs.
	 */
	public final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public LocalServer() throws Exception {
		// A backlog of 0 lets the system choose its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					// toString keeps the query and its encoding as sent, e.g. "&u=Tsubame+Two&".
					String uri = exchange.getRequestURI().toString();
					requests.add(uri);
					// Example: "/api/get_user?k=bad&..." has no exact entry, so the body put under
					// "/api/get_user" is sent.
					byte[] body = pages.get(uri);
					if (body == null) {
						body = pages.get(exchange.getRequestURI().getPath());
					}
					// A length of -1 sends the headers with no body, which the 404 case needs.
					exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
					if (body != null) {
						try (OutputStream out = exchange.getResponseBody()) {
							out.write(body);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The exchange is closed even after an error, so a client isn't left waiting.
					exchange.close();
				}
			}
		});
		server.start();
	}

	public void put(String path, String body) throws Exception {
		pages.put(path, body.getBytes("UTF-8"));
	}

	public void stop() {
		// A delay of 0 stops at once without waiting for open exchanges.
		server.stop(0);
	}

}
