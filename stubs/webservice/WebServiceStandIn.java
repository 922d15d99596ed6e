/*
 * Stand-in for the app's web service (EndPoints.WEBSERVICE_URL), which can't be had here: an HTTP
 * server on loopback that answers APIService's six GET endpoints from data.json beside this file.
 * Each item there carries the lists it is on ("lists"), its cast and, for a show, its seasons and
 * next episode; the list and search answers leave those out. Paths that start with "/" become
 * addresses on this server, which answers every /images/ address with poster.png.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebServiceStandIn {
    private final JsonObject data;
    private final byte[] poster;
    private String base;

    private WebServiceStandIn() throws IOException {
        try (InputStream in = resource("data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (InputStream in = resource("poster.png")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            poster = out.toByteArray();
        }
    }

    /** Starts the stand-in on a free loopback port and returns its base URL. */
    public static String start() throws IOException {
        WebServiceStandIn standIn = new WebServiceStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        standIn.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", standIn::handle);
        server.start();
        return standIn.base + "production/";
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = WebServiceStandIn.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing " + name);
        }
        return in;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", poster);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        JsonElement answer = null;
        try {
            answer = answer(endpoint, query);
            if (answer == null) {
                status = 404;
            }
        } catch (IllegalArgumentException e) {
            status = 400;
        }
        String body = status == 200 ? withAddresses(answer).toString() : "{\"error\":" + status + "}";
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The answer of one endpoint, or null where nothing matches. */
    private JsonElement answer(String endpoint, Map<String, String> query) {
        switch (endpoint) {
            case "WOT_PROD_getMoviesByType":
                return page(list("movies", required(query, "type")), query);
            case "WOT_PROD_getShowsByType":
                return page(list("shows", required(query, "type")), query);
            case "WOT_PROD_getCastByType": {
                JsonObject item = find("show".equals(required(query, "type")) ? "shows" : "movies", required(query, "element_id"));
                return item == null ? null : item.get("cast");
            }
            case "WOT_PROD_getShowSeasonsByShowId": {
                JsonObject show = find("shows", required(query, "show_id"));
                if (show == null) {
                    return null;
                }
                JsonObject seasons = new JsonObject();
                seasons.add("seasons", show.get("seasons"));
                seasons.add("next_episode", show.get("next_episode"));
                return seasons;
            }
            case "WOT_PROD_searchMoviesByQuery":
                return search("movies", required(query, "query"));
            case "WOT_PROD_searchShowByQuery":
                return search("shows", required(query, "query"));
            default:
                return null;
        }
    }

    /** The items of kind on the list named type, or null for a list that no item is on. */
    private JsonArray list(String kind, String type) {
        JsonArray found = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(kind)) {
            if (item.getAsJsonObject().getAsJsonArray("lists").contains(new JsonPrimitive(type))) {
                found.add(summary(item.getAsJsonObject()));
            }
        }
        return found.size() == 0 ? null : found;
    }

    /** Page "page" (from 1) of "limit" items. */
    private static JsonArray page(JsonArray items, Map<String, String> query) {
        if (items == null) {
            return null;
        }
        int page = number(required(query, "page"));
        int limit = number(required(query, "limit"));
        if (page < 1 || limit < 1) {
            throw new IllegalArgumentException("page and limit start at 1");
        }
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            slice.add(items.get(i));
        }
        return slice;
    }

    private JsonObject find(String kind, String traktId) {
        for (JsonElement item : data.getAsJsonArray(kind)) {
            if (item.getAsJsonObject().getAsJsonObject("ids").get("trakt").getAsString().equals(traktId)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The items of kind whose title holds text, in any case. */
    private JsonArray search(String kind, String text) {
        JsonArray found = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(kind)) {
            String title = item.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
            if (title.contains(text.toLowerCase(Locale.ROOT))) {
                found.add(summary(item.getAsJsonObject()));
            }
        }
        return found;
    }

    /** An item as the list and search endpoints give it. */
    private static JsonObject summary(JsonObject item) {
        JsonObject summary = item.deepCopy();
        for (String key : new String[]{"lists", "cast", "seasons", "next_episode"}) {
            summary.remove(key);
        }
        return summary;
    }

    /** A copy of answer where each string that starts with "/" is an address on this server. */
    private JsonElement withAddresses(JsonElement answer) {
        if (answer.isJsonArray()) {
            JsonArray copy = new JsonArray();
            answer.getAsJsonArray().forEach(e -> copy.add(withAddresses(e)));
            return copy;
        }
        if (answer.isJsonObject()) {
            JsonObject copy = new JsonObject();
            answer.getAsJsonObject().entrySet().forEach(e -> copy.add(e.getKey(), withAddresses(e.getValue())));
            return copy;
        }
        if (answer.isJsonPrimitive() && answer.getAsJsonPrimitive().isString() && answer.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + answer.getAsString().substring(1));
        }
        return answer;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(text);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
