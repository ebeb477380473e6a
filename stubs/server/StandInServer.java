package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's servers on this machine: it serves the files of a folder by name (the
 * "more apps" lists applist_<locale> and app icons in stubs/server/files) and counts the
 * known-issue votes sent to /bugcounter?VoteKnownIssue=<id>. Used as the JVM's HTTP proxy (http.proxyHost/http.proxyPort),
 * it answers for every host the app names, so no outside host is called.
 */
public class StandInServer {

	public final Map<String, Integer> votes = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final File folder;

	public StandInServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/bugcounter", this::vote);
		server.createContext("/", this::file);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's plain HTTP connections at this server (also after it stops). */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void vote(HttpExchange exchange) throws IOException {
		String id = null;
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			if (pair.startsWith("VoteKnownIssue=")) {
				id = URLDecoder.decode(pair.substring(15), "UTF-8");
			}
		}
		if (id == null) {
			answer(exchange, HttpURLConnection.HTTP_BAD_REQUEST, new byte[0]);
		} else {
			answer(exchange, HttpURLConnection.HTTP_OK, String.valueOf(votes.merge(id, 1, Integer::sum)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
		if (file.isFile()) {
			answer(exchange, HttpURLConnection.HTTP_OK, Files.readAllBytes(file.toPath()));
		} else {
			answer(exchange, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
		}
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
