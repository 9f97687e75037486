// Stand-in for the app's API server, which cannot be had. It serves the catalogue in its data file
// catalogue.json (a class resource beside this file) as the feed, search, top lists, channel lists
// and item details the app parses, the caller's location, thumbnails it draws, and media files it
// makes from their names (with Range, sent at a network's pace). Every answer is computed from the
// request and the catalogue.
// main serves on the ApiUrls setting's port and the next one (primary and backup server).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import jalnetro.circl.donkx.mango.main.data.ApiUrls;

/** The API server stand-in: one handler over the catalogue, listening on one or more ports. */
public class ApiServer implements HttpHandler {
    private static final int FILE_SIZE = 200 * 1024;
    private final List<Map<String, Object>> catalogue;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        }
    });

    @SuppressWarnings("unchecked")
    private ApiServer() {
        Scanner in = new Scanner(ApiServer.class.getResourceAsStream("catalogue.json"), "UTF-8");
        catalogue = (List<Map<String, Object>>) parse(in.useDelimiter("\\A").next(), new int[1]);
        in.close();
    }

    /** Serves on ApiUrls' port and the next one until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start(ApiUrls.port, ApiUrls.port + 1);
        System.out.println("ApiServer serving " + ApiUrls.primaryServer + " and " + ApiUrls.backupServer);
        Thread.currentThread().join();
    }

    /** Starts serving on the given ports of this machine's loopback address. */
    public static ApiServer start(int... ports) throws IOException {
        ApiServer api = new ApiServer();
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", api);
            server.setExecutor(api.pool);
            server.start();
            api.servers.add(server);
        }
        return api;
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
        pool.shutdown();
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            String remote = ex.getRemoteAddress().getAddress().getHostAddress();
            String text = q.containsKey("q") ? q.get("q") : "";
            Object answer;
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
                return;
            } else if (path.equals("/thumb.png") || path.equals("/img/cs.php")) {
                send(ex, 200, "image/png", png(q.containsKey("n") ? q.get("id") + q.get("n") : q.get("id")));
                return;
            } else if (path.equals("/ip.php")) {
                send(ex, 200, "text/plain; charset=utf-8", ("local-" + remote).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.equals("/update.php")) {
                String page = "<html><body><h3>No update</h3><p>The app is up to date (" + base + ").</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.equals("/home.php")) {
                answer = feed(base, "video", "Home", find("video,playlist,channel", ""), q, remote);
            } else if (path.equals("/search.php")) {
                String kind = "1".equals(q.get("radio")) ? "channel" : "2".equals(q.get("radio")) ? "playlist"
                        : "3".equals(q.get("radio")) ? "music" : "video";
                answer = feed(base, kind.equals("music") ? "music" : "video", "Search: " + text + " (" + kind + ")",
                        find(kind, text), q, remote);
            } else if (path.equals("/top.php")) {
                String cat = q.get("cat");
                List<Map<String, Object>> top = find("video".equals(cat) || "channel".equals(cat) ? cat
                        : "video,playlist,channel", "");
                Collections.sort(top, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Integer.parseInt((String) b.get("likes")) - Integer.parseInt((String) a.get("likes"));
                    }
                });
                answer = feed(base, "video", "Top " + cat, top, q, remote);
            } else if (path.equals("/subc.php")) {
                Map<String, Object> channel = byId(q.get("id"));
                answer = feed(base, "video", "Channel: " + (channel != null ? channel.get("title") : q.get("id")),
                        ofChannel(q.get("id")), q, remote);
            } else if (path.equals("/details.php")) {
                answer = details(base, q.get("id"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The list answer HomeActivity.parseSearchResponse reads, limited to the "limit" parameter. */
    private Map<String, Object> feed(String base, String type, String history, List<Map<String, Object>> items,
                                     Map<String, String> q, String remote) {
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : items.size();
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> item : items.subList(0, Math.min(limit, items.size()))) {
            String id = (String) item.get("id");
            boolean channel = "channel".equals(item.get("kind"));
            result.add(obj("title", item.get("title"), "shr", item.get("des"), "dte", item.get("date"),
                    "thumb", base + (channel ? "/img/cs.php?id=" : "/thumb.png?id=") + id,
                    "lnk", channel ? base + "/subc.php?id=" + id : id, "bm", "true",
                    "act", channel ? "next" : "main", "open", ""));
        }
        String rid = q.get("rid");
        if (rid == null || rid.isEmpty() || rid.equals("null")) rid = "r" + Integer.toHexString(remote.hashCode());
        return obj("pref", false, "prefs", obj(), "type", type, "history", history, "uplink", "none",
                "backcolor", "", "result", result, "rid", rid,
                "header", true, "head", b64("<b>" + history + "</b>"),
                "footer", true, "foot", b64("<i>" + result.size() + " of " + items.size() + " items</i>"),
                "nativead", false, "PER_ITEM_AD", 4, "df", false, "desingf", 1, "banner", false,
                "webads", false, "adset", obj("show", 0, "close", 0), "webopenback", "", "prefcheck", "");
    }

    /** The details MusicDetailActivity and VideoDetailActivity read, ads on for items marked "ads"; {"error":..} for an unknown id. */
    private Map<String, Object> details(String base, String id) {
        Map<String, Object> item = byId(id);
        if (item == null) return obj("error", "not found");
        boolean music = "music".equals(item.get("kind"));
        String file = base + "/files/" + id + (music ? ".mp3" : ".mp4");
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> m : members(item)) {
            groups.add(obj("name", m.get("title"), "player",
                    Arrays.asList(obj("name", "MP4", "link", base + "/files/" + m.get("id") + ".mp4"))));
        }
        Map<String, Object> channel = byId((String) item.get("channel"));
        String ads = String.valueOf("true".equals(item.get("ads")));
        Map<String, Object> img = obj("img1", base + "/thumb.png?id=" + id);
        for (int n = 2; n <= 4; n++) img.put("img" + n, base + "/thumb.png?id=" + id + "&n=" + n);
        return obj("like", item.get("likes"), "dlike", item.get("dislikes"), "url", file,
                "play", music ? file : b64(json(obj("result", groups))),
                "des", b64(item.get("des") + "<br><a href=\"" + file + "\">Download " + item.get("title") + "</a>"),
                "des2", b64("<i>" + item.get("kind") + "</i>, " + item.get("date")
                        + (channel != null ? ", from " + channel.get("title") : "")),
                "native", ads, "banner", ads, "backcolor", String.format("#%06X", colour(id)),
                "share", base, "img", img);
    }

    /** The items of the given kinds (a comma list) whose title or description holds text. */
    private List<Map<String, Object>> find(String kinds, String text) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : catalogue) {
            String words = (item.get("title") + " " + item.get("des")).toLowerCase(Locale.ROOT);
            if (kinds.contains((String) item.get("kind")) && words.contains(text.toLowerCase(Locale.ROOT))) {
                found.add(item);
            }
        }
        return found;
    }

    private List<Map<String, Object>> ofChannel(String id) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : catalogue) {
            if (item.get("channel") != null && item.get("channel").equals(id)) found.add(item);
        }
        return found;
    }

    /** The videos an item plays: a playlist's, a channel's, or itself. */
    private List<Map<String, Object>> members(Map<String, Object> item) {
        if ("channel".equals(item.get("kind"))) return ofChannel((String) item.get("id"));
        List<Map<String, Object>> found = new ArrayList<>();
        if ("playlist".equals(item.get("kind"))) {
            for (Object id : (List<?>) item.get("items")) found.add(byId((String) id));
        } else {
            found.add(item);
        }
        return found;
    }

    private Map<String, Object> byId(String id) {
        for (Map<String, Object> item : catalogue) {
            if (item.get("id").equals(id)) return item;
        }
        return null;
    }

    /** FILE_SIZE bytes made from the name, the whole or the asked range. */
    private static void file(HttpExchange ex, String name) throws IOException {
        byte[] data = new byte[FILE_SIZE];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (name.hashCode() + i * 7);
        int start = 0, end = data.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            start = Integer.parseInt(r[0]);
            if (!r[1].isEmpty()) end = Math.min(end, Integer.parseInt(r[1]));
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            code = 206;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, end + 1 - start);
        // 8 KB every 20 ms, as over a network, so that a download can be paused midway
        for (int i = start; i <= end; i += 8192) {
            ex.getResponseBody().write(data, i, Math.min(8192, end + 1 - i));
            ex.getResponseBody().flush();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        ex.close();
    }

    /** A 160x90 PNG of one colour made from the key. */
    private static byte[] png(String key) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, colour(key));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A light RGB colour made from the text. */
    private static int colour(String text) {
        return (String.valueOf(text).hashCode() & 0x7F7F7F) | 0x808080;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Writes maps, lists, strings, numbers and booleans as JSON. */
    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object v : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(v));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        b.append('"');
        for (char c : ((String) o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Reads JSON from s at p[0]: objects, arrays and strings; numbers and literals are kept as text. */
    private static Object parse(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
        char c = s.charAt(p[0]++);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            while (true) {
                while (Character.isWhitespace(s.charAt(p[0])) || s.charAt(p[0]) == ',') p[0]++;
                if (s.charAt(p[0]) == '}' || s.charAt(p[0]) == ']') {
                    p[0]++;
                    return c == '{' ? map : list;
                }
                Object v = parse(s, p);
                if (c == '[') {
                    list.add(v);
                    continue;
                }
                while (s.charAt(p[0]) != ':') p[0]++;
                p[0]++;
                map.put((String) v, parse(s, p));
            }
        }
        StringBuilder b = new StringBuilder();
        if (c == '"') {
            for (char d; (d = s.charAt(p[0]++)) != '"'; ) {
                if (d == '\\') {
                    d = s.charAt(p[0]++);
                    if (d == 'u') {
                        d = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16);
                        p[0] += 4;
                    } else if (d == 'n') {
                        d = '\n';
                    }
                }
                b.append(d);
            }
            return b.toString();
        }
        for (b.append(c); p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0; p[0]++) b.append(s.charAt(p[0]));
        return b.toString();
    }
}
