// Stand-in for the app's backend (config, games, highlights, standings, images, streams) and for
// the IP lookup service, neither of which can be reached here: a small HTTP server on 127.0.0.1
// that answers from the files in stubs/data and from the request. The app reaches it through the
// JVM's http.proxyHost/http.proxyPort, so it routes by path and answers whatever host was asked.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private static final long LIVE_MS = 2 * 60 * 60 * 1000L;

    /** The IP lookup's answer ("countryCode", "org"); a run may change it. */
    public final JSONObject settings;
    /** The config the app is sent; a run may change it, and the data below. */
    public final JSONObject config;
    /** Each request answered, as "METHOD path status". */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final File dataDir;
    public final JSONArray games;
    public final JSONArray highlights;
    public final JSONArray leagues;
    private final HttpServer server;

    private BackendServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        settings = new JSONObject(read("settings.json"));
        config = new JSONObject(read("config.json"));
        games = new JSONArray(read("games.json"));
        highlights = new JSONArray(read("highlights.json"));
        leagues = new JSONArray(read("standings.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port, File dataDir) throws IOException, JSONException {
        return new BackendServer(port, dataDir);
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(Integer.parseInt(args[0]), new File("stubs/data"));
        System.out.println("Backend on 127.0.0.1:" + backend.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            Map<String, String> form = form(exchange);
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/json")) {
                body = bytes(settings);
            } else if (path.equals("/api/config")) {
                body = bytes(config(form.get("cc")));
            } else if (path.equals("/api/games")) {
                body = bytes(games(host));
            } else if (path.equals("/api/highlights")) {
                body = bytes(highlights(form.get("country_restriction")));
            } else if (path.equals("/api/standings")) {
                JSONArray tables = new JSONArray();
                for (int i = 0; i < leagues.length(); i++) {
                    JSONObject league = leagues.getJSONObject(i);
                    tables.put(new JSONObject().put("id", league.getInt("id")).put("name", league.getString("name")));
                }
                body = bytes(new JSONObject().put("tables", tables).put("standings", standings(leagues.getJSONObject(0))));
            } else if (path.startsWith("/api/standings/")) {
                JSONObject league = league(path.substring("/api/standings/".length()));
                status = league == null ? 404 : 200;
                body = league == null ? new byte[0] : bytes(standings(league));
            } else if (path.startsWith("/images/") && new File(dataDir, path).isFile()) {
                type = "image/png";
                body = Files.readAllBytes(new File(dataDir, path).toPath());
            } else if (path.startsWith("/streams/")) {
                String name = path.substring("/streams/".length()).replaceAll("[./].*", "");
                if (!carriesHeaders(exchange, name)) {
                    status = 403;
                    body = new byte[0];
                } else if (path.endsWith(".m3u8")) {
                    type = "application/vnd.apple.mpegurl";
                    body = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:60\n#EXT-X-MEDIA-SEQUENCE:0\n"
                            + "#EXTINF:60.0,\n" + name + "/segment.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
                } else {
                    type = "video/mp2t";
                    body = Files.readAllBytes(new File(dataDir, "media/segment.ts").toPath());
                }
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        log.add(exchange.getRequestMethod() + " " + path + " " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
        }
        return form;
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** "PREMIUM" turns every ad flag off; "GG" (a Google network) puts the app in review. */
    private JSONObject config(String countryCode) throws JSONException {
        JSONObject answer = new JSONObject(config.toString());
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.endsWith("_enabled") && "PREMIUM".equals(countryCode)) answer.put(key, false);
        }
        if ("GG".equals(countryCode)) answer.put("in_review", true);
        return answer;
    }

    /** Kick-offs are relative to now: live for two hours after kick-off, then left out. */
    private JSONObject games(String host) throws JSONException {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        date.setTimeZone(TimeZone.getTimeZone("Asia/Karachi"));
        time.setTimeZone(TimeZone.getTimeZone("Asia/Karachi"));
        JSONArray live = new JSONArray();
        JSONArray upcoming = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = new JSONObject(games.getJSONObject(i).toString());
            Date kickOff = new Date(now / 1000 * 1000 + game.getLong("kickoff_minutes") * 60_000);
            boolean isLive = kickOff.getTime() <= now;
            if (isLive && now - kickOff.getTime() >= LIVE_MS) continue;
            game.put("date", date.format(kickOff)).put("time", time.format(kickOff)).put("is_live", isLive ? 1 : 0)
                    .put("channel", new JSONObject().put("stream", host + "streams/" + game.getString("id") + ".m3u8"));
            (isLive ? live : upcoming).put(game);
        }
        return new JSONObject().put("live", live).put("upcoming", upcoming);
    }

    private JSONObject highlights(String countryCode) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < highlights.length(); i++) {
            JSONObject highlight = highlights.getJSONObject(i);
            boolean blocked = false;
            for (int j = 0; j < highlight.getJSONArray("blocked").length(); j++) {
                blocked |= highlight.getJSONArray("blocked").getString(j).equals(countryCode);
            }
            if (!blocked) answer.put(highlight);
        }
        return new JSONObject().put("response", new JSONObject().put("highlights", answer));
    }

    private JSONObject league(String id) throws JSONException {
        for (int i = 0; i < leagues.length(); i++) {
            if (String.valueOf(leagues.getJSONObject(i).getInt("id")).equals(id)) return leagues.getJSONObject(i);
        }
        return null;
    }

    /** One array a group, in the order the groups first appear, each ranked by points, goal difference, goals. */
    private static JSONObject standings(JSONObject league) throws JSONException {
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        JSONArray teams = league.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++) {
            JSONObject team = teams.getJSONObject(i);
            int goalsFor = team.getInt("goalsFor");
            int goalsAgainst = team.getInt("goalsAgainst");
            JSONObject row = new JSONObject().put("teamName", team.getString("teamName")).put("logo", team.getString("logo"))
                    .put("group", team.getString("group"))
                    .put("points", 3 * team.getInt("win") + team.getInt("draw")).put("goalsDiff", goalsFor - goalsAgainst)
                    .put("all", new JSONObject().put("win", team.getInt("win")).put("draw", team.getInt("draw"))
                            .put("lose", team.getInt("lose")).put("goalsFor", goalsFor).put("goalsAgainst", goalsAgainst));
            groups.computeIfAbsent(row.getString("group"), g -> new ArrayList<>()).add(row);
        }
        JSONArray data = new JSONArray();
        for (List<JSONObject> group : groups.values()) {
            group.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("points"))
                    .thenComparingInt(row -> row.optInt("goalsDiff"))
                    .thenComparingInt(row -> row.optJSONObject("all").optInt("goalsFor")).reversed());
            data.put(new JSONArray(group));
        }
        return new JSONObject().put("data", data).put("has_groups", league.getInt("has_groups"));
    }

    /** A game that lists request headers ("Name: value;Name: value") is streamed only with them. */
    private boolean carriesHeaders(HttpExchange exchange, String name) throws JSONException {
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            if (!game.getString("id").equals(name)) continue;
            for (String header : game.getString("primary_headers").split(";")) {
                String[] parts = header.split(": ", 2);
                if (parts.length == 2 && !parts[1].equals(exchange.getRequestHeaders().getFirst(parts[0]))) return false;
            }
        }
        return true;
    }
}
