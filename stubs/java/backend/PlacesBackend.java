/*
 * Stand-in for the places backend that WebService calls (its host can't be had). A small HTTP
 * server on this machine that the app reaches as its HTTP proxy (http.proxyHost and
 * http.proxyPort), so the backend's absolute URLs come here unchanged. Every answer is computed
 * from the request and the data file places.json of its folder; the images named there are served
 * from the folder's images/.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PlacesBackend {

	/** Page size when the request gives no perpage. **/
	static final int DEFAULT_PER_PAGE = 10;

	private final File folder;

	private final JsonArray categories;

	private final JsonArray places = new JsonArray();

	private final HttpServer server;

	/**
	 * Loads the data of the folder and starts answering on the port of this machine (0: any free
	 * one).
	 */
	public PlacesBackend(File folder, int port) throws IOException {
		this.folder = folder;
		JsonObject data;
		try (Reader reader = Files.newBufferedReader(new File(folder, "places.json").toPath(), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		categories = data.getAsJsonArray("categories");
		// Each place carries its whole category, as the app reads it.
		for (JsonElement element : data.getAsJsonArray("places")) {
			JsonObject place = element.getAsJsonObject().deepCopy();
			place.add("category", category(place.get("category").getAsInt()));
			places.add(place);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private JsonObject category(int id) {
		for (JsonElement category : categories) {
			if (category.getAsJsonObject().get("id").getAsInt() == id) {
				return category.getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("unknown category " + id);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/images/")) {
			File image = new File(new File(folder, "images"), path.substring("/images/".length()));
			if (image.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} else if (path.equals("/api/places.json")) {
			sendJson(exchange, placesPage(params));
		} else if (path.equals("/api/map.json")) {
			JsonObject answer = answer();
			answer.add("places", matching(params));
			sendJson(exchange, answer);
		} else if (path.equals("/api/categories.json")) {
			JsonObject answer = answer();
			answer.add("categoryList", categories);
			sendJson(exchange, answer);
		} else if (path.equals("/api/place.json")) {
			JsonObject place = place(params.get("id"));
			if (place == null) {
				// An empty body: the app's request ends in its failure path.
				send(exchange, 404, "application/json", new byte[0]);
			} else {
				JsonObject answer = answer();
				answer.add("place", place);
				sendJson(exchange, answer);
			}
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private JsonObject placesPage(Map<String, String> params) {
		JsonArray matching = matching(params);
		int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
		int perPage = params.containsKey("perpage") ? Integer.parseInt(params.get("perpage")) : DEFAULT_PER_PAGE;
		JsonArray pagePlaces = new JsonArray();
		for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(matching.size(), page * perPage); i++) {
			pagePlaces.add(matching.get(i));
		}
		JsonObject answer = answer();
		answer.addProperty("page", page);
		answer.addProperty("totalPages", (matching.size() + perPage - 1) / perPage);
		answer.add("places", pagePlaces);
		return answer;
	}

	/**
	 * The places of the category that hold the query in their title, short description or
	 * content, without content and images, as lists give them.
	 */
	private JsonArray matching(Map<String, String> params) {
		Integer category = params.containsKey("category") ? Integer.valueOf(params.get("category")) : null;
		String query = params.containsKey("query") ? params.get("query").toLowerCase(Locale.ROOT) : "";
		JsonArray matching = new JsonArray();
		for (JsonElement element : places) {
			JsonObject place = element.getAsJsonObject();
			if (category != null && place.getAsJsonObject("category").get("id").getAsInt() != category) {
				continue;
			}
			String text = (text(place, "title") + "\n" + text(place, "shortDescription") + "\n" + text(place, "content"))
					.toLowerCase(Locale.ROOT);
			if (text.contains(query)) {
				JsonObject summary = place.deepCopy();
				summary.remove("content");
				summary.remove("images");
				matching.add(summary);
			}
		}
		return matching;
	}

	private JsonObject place(String id) {
		if (id == null) {
			return null;
		}
		long wanted = Long.parseLong(id);
		for (JsonElement place : places) {
			if (place.getAsJsonObject().get("id").getAsLong() == wanted) {
				return place.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonObject place, String name) {
		return place.has(name) ? place.get(name).getAsString() : "";
	}

	private static JsonObject answer() {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", true);
		return answer;
	}

	private static Map<String, String> params(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Runs the backend from the project folder: {@code java backend.PlacesBackend [port]}.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		PlacesBackend backend = new PlacesBackend(new File("stubs/backend"), port);
		System.out.println("Places backend answering as HTTP proxy on port " + backend.getPort());
	}
}
