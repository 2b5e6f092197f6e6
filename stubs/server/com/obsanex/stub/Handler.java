// Stand-in server part: the base of each host's handler, with the request as it came and the shared answer helpers.
package com.obsanex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One per host. {@link #answer} returns a JsonElement (sent as JSON), a String (HTML or text) or a byte[] (PNG);
 * an unknown path or id throws {@link Status}, whose body {@link #error} shapes as the real service does.
 */
public abstract class Handler {

    protected final StubData data;

    protected Handler(StubData data) {
        this.data = data;
    }

    protected abstract Object answer(Request request) throws Exception;

    protected Object error(Status status) {
        JsonObject error = new JsonObject();
        error.addProperty("error", status.getMessage());
        return error;
    }

    /** Page {@code page} (from 1) of 20 results, in the shape of TMDB's lists. */
    protected static JsonObject page(List<JsonObject> items, String page) {
        int number = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        JsonArray results = new JsonArray();
        for (int i = (number - 1) * 20; i < Math.min(items.size(), number * 20); i++) results.add(items.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("page", number);
        answer.add("results", results);
        answer.addProperty("total_pages", Math.max(1, (items.size() + 19) / 20));
        answer.addProperty("total_results", items.size());
        return answer;
    }

    public static class Status extends RuntimeException {
        final int code;

        public Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Request {
        public final String host;
        public final String method;
        /** The path's parts, e.g. ["3", "movie", "101"]. */
        public final List<String> path = new ArrayList<>();
        public final Map<String, String> query;
        public final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            method = exchange.getRequestMethod();
            for (String part : exchange.getRequestURI().getRawPath().split("/")) {
                // URLDecoder decodes forms, so a '+' in a path part becomes a space, which URI
                // path decoding does not do.
                if (!part.isEmpty()) path.add(decode(part));
            }
            query = parse(exchange.getRequestURI().getRawQuery());
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String part(int index) {
            return index < path.size() ? path.get(index) : "";
        }

        /** True when the path is exactly these parts; "*" matches any one part. */
        public boolean is(String... parts) {
            if (parts.length != path.size()) return false;
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("*") && !parts[i].equals(path.get(i))) return false;
            }
            return true;
        }

        public JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        public Map<String, String> form() {
            return parse(body);
        }

        private static Map<String, String> parse(String text) {
            Map<String, String> values = new HashMap<>();
            if (text == null || text.isEmpty()) return values;
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                // A repeated key keeps only its last value.
                values.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            return values;
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    /** Answers 302, sending the client on to the address. */
    static Status redirect(String location) {
        return new Status(302, location);
    }

    static Status notFound(String what) {
        return new Status(404, what + " not found");
    }
}
