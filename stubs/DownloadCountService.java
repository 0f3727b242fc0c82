// Stand-in for the download-count service that AirplaneModeSwitch.updatecounter() posts to, which can't be
// reached from here: it counts the posts per package name for real.
package com.telvera.airplanmooode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadCountService {

	private final HttpServer server;
	private final Map<String, Integer> counts = new ConcurrentHashMap<>();

	/** Serves on 127.0.0.1 at the given port, 0 for any. */
	public DownloadCountService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/localadservice/updatedownloadcount.php", this::updateDownloadCount);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public int count(String packageName) {
		return counts.getOrDefault(packageName, 0);
	}

	public void stop() {
		server.stop(0);
	}

	private void updateDownloadCount(HttpExchange exchange) throws IOException {
		String packageName = null;
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2 && pair[0].equals("packagename"))
				packageName = URLDecoder.decode(pair[1], "UTF-8");
		}
		String reply = packageName == null || packageName.isEmpty() ? "{\"success\":0}"
				: "{\"success\":1,\"count\":" + counts.merge(packageName, 1, Integer::sum) + "}";
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
