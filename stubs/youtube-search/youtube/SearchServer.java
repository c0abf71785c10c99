/*
 * Stand-in for YouTube's search server (a server that can't be had here), for tests and the
 * Start example. It answers GET /youtube/v3/search on loopback from catalogue.tsv beside it (a
 * video id and its title a line): q is split on '+' and white space, the videos whose title holds
 * at least one of its words (case-insensitive) are ranked by how many they hold, and maxResults
 * of them come back as items with id.videoId, snippet.title and snippet.thumbnails.default.url.
 * That URL points back here and answers one small solid PNG. No q answers 400.
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class SearchServer implements AutoCloseable {
	private final HttpServer server;
	private final List<String[]> catalogue = new ArrayList<>();
	/** The q of the last search, as the client sent it. */
	public volatile String lastQuery;

	/** Starts on the given loopback port, 0 for a free one. */
	public SearchServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/youtube-search/catalogue.tsv"))) {
			if (!line.isBlank()) catalogue.add(line.split("\t", 2));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/youtube/v3/search", this::search);
		server.createContext("/vi/", this::thumbnail);
		server.start();
	}

	/** The root URL to hand the client, such as http://127.0.0.1:PORT/. */
	public String rootUrl() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
	}

	private void search(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
		String q = params.get("q");
		if (q == null) {
			send(exchange, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Required parameter: q\"}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		lastQuery = q;
		List<String> words = Arrays.stream(q.toLowerCase(Locale.ROOT).split("[+\\s]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
		long max = Long.parseLong(params.getOrDefault("maxResults", "5"));
		String items = catalogue.stream()
				.filter(video -> hits(video[1], words) > 0)
				.sorted(Comparator.comparingLong((String[] video) -> hits(video[1], words)).reversed())
				.limit(max)
				.map(video -> "{\"id\":{\"videoId\":\"" + video[0] + "\"},\"snippet\":{\"title\":\"" + video[1].replace("\\", "\\\\").replace("\"", "\\\"")
						+ "\",\"thumbnails\":{\"default\":{\"url\":\"" + rootUrl() + "vi/" + video[0] + "/default.png\"}}}}")
				.collect(Collectors.joining(",", "{\"items\":[", "]}"));
		send(exchange, 200, "application/json; charset=UTF-8", items.getBytes(StandardCharsets.UTF_8));
	}

	private static long hits(String title, List<String> words) {
		String lower = title.toLowerCase(Locale.ROOT);
		return words.stream().filter(lower::contains).count();
	}

	private void thumbnail(HttpExchange exchange) throws IOException {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 90; y++) image.setRGB(x, y, 0xC62828);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
