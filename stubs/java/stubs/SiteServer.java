/*
 * Stand-in for the web sites that the app and the SDK read (news and hero data sites, the ad
 * server): a small local HTTP server that serves the files under stubs/sites/<host>/<path>.
 * A file named "<path>?<query>" answers that query alone; otherwise "<path>" answers any query,
 * and a path ending in "/" is served from its "index.html". Anything else is a 404.
 * start() points the JVM's http.proxyHost/http.proxyPort at it, so the code keeps its URLs.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SiteServer {
	/** Every request seen, as "METHOD http://host/path?query". */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", SiteServer::handle);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	static File find(String host, String path, String query) {
		File root = new File(System.getProperty("stubs.sites", "stubs/sites"));
		if (path == null || path.isEmpty()) {
			path = "/";
		}
		if (path.endsWith("/")) {
			path += "index.html";
		}
		File base = new File(root, host + path);
		if (query != null) {
			File withQuery = new File(base.getPath() + "?" + query);
			if (withQuery.isFile()) {
				return withQuery;
			}
		}
		return base.isFile() ? base : null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		// Drops a trailing ":port" so the host matches a folder name under the sites root.
		host = host == null ? "" : host.replaceAll(":\\d+$", "");
		requests.add(exchange.getRequestMethod() + " http://" + host + uri.getRawPath()
				+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		// Any method gets the same file: the request body is read and thrown away, and the reply
		// has no Content-Type header.
		exchange.getRequestBody().readAllBytes();
		File file = find(host, uri.getRawPath(), uri.getRawQuery());
		byte[] body = file == null ? "not found".getBytes() : Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
