// Host stand-in for the app's cloud API server (a server, not served): see the class comment below.
package com.solrevo.babyhero.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's cloud API (not served): a small HTTP server on 127.0.0.1:8765 (the app's
 * api_base_url) answering what api.ApiClient asks, with babies, bound devices and sport/sleep records
 * kept in memory. Each upload of a baby's sport or sleep rows gets that baby's next version.
 * Usage: CloudServer server = new CloudServer().start(); ... server.stop();
 * server.failing = true makes every request answer 500.
 */
public class CloudServer {
    public static final int PORT = 8765;
    public final List<JsonObject> babies = new ArrayList<>();
    public final List<String> devices = new ArrayList<>();
    /** the "list" of missing versions of each version check */
    public final List<String> asked = new ArrayList<>();
    /** "sport" / "sleep" -> rows by _id; each row also holds "babyId" and "version" */
    public final Map<String, Map<String, JsonObject>> records = new HashMap<>();
    public volatile boolean failing;
    private HttpServer server;

    public CloudServer start() throws IOException {
        records.put("sport", new LinkedHashMap<String, JsonObject>());
        records.put("sleep", new LinkedHashMap<String, JsonObject>());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a row as if a phone had uploaded it for this baby with this version. */
    public synchronized void put(String kind, String babyId, int version, JsonObject row) {
        row.addProperty("babyId", babyId);
        row.addProperty("version", version);
        records.get(kind).put(row.get("_id").getAsString(), row);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        boolean post = ex.getRequestMethod().equals("POST");
        Object answer = null;
        if (failing || path[0].equals("babies") && path.length > 1 && (path.length < 3 || !hasBaby(path[1]))) {
            answer = null;
        } else if (path[0].equals("babies") && path.length == 1) {
            if (post) {
                JsonObject baby = new Gson().toJsonTree(params(body)).getAsJsonObject();
                baby.addProperty("gender", baby.get("gender").getAsInt());
                baby.addProperty("_id", "baby" + (babies.size() + 1));
                babies.add(baby);
                answer = baby;
            } else {
                answer = babies;
            }
        } else if (path[0].equals("babies") && path[2].equals("records")) {
            answer = params(body);
        } else if (path[0].equals("babies") && post) {
            int version = 1;
            for (JsonObject row : records.get(path[2]).values()) {
                if (row.get("babyId").getAsString().equals(path[1])) version = Math.max(version, row.get("version").getAsInt() + 1);
            }
            for (JsonElement row : new JsonParser().parse(body).getAsJsonArray()) put(path[2], path[1], version, row.getAsJsonObject());
            answer = map("version", version);
        } else if (path[0].equals("babies")) {
            // rows of the versions in "list" and of versions newer than "version"
            asked.add(q.get("list"));
            JsonArray list = new JsonParser().parse(q.get("list")).getAsJsonArray();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : records.get(path[2]).values()) {
                JsonElement v = row.get("version");
                if (row.get("babyId").getAsString().equals(path[1]) && (list.contains(v) || v.getAsInt() > Integer.parseInt(q.get("version")))) rows.add(row);
            }
            answer = rows;
        } else if (path[0].equals("devices") && post && !params(body).get("deviceId").isEmpty()) {
            devices.add(params(body).get("deviceId"));
            answer = map("deviceId", params(body).get("deviceId"));
        } else if (path[0].equals("devices") && devices.contains(q.get("mac"))) {
            answer = map("mac", q.get("mac"));
        } else if (path[0].equals("sync") && !devices.isEmpty()) {
            answer = map("mac", devices.get(devices.size() - 1));
        } else if (path[0].equals("sport") || path[0].equals("sleep")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : records.get(path[0]).values()) {
                if (row.get("mac").getAsString().equals(q.get("mac"))) rows.add(row);
            }
            answer = rows;
        }
        byte[] out = new Gson().toJson(answer).getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(failing ? HttpURLConnection.HTTP_INTERNAL_ERROR
                : answer == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private boolean hasBaby(String id) {
        for (JsonObject baby : babies) {
            if (baby.get("_id").getAsString().equals(id)) return true;
        }
        return false;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }
}
