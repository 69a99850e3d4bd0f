/*
 * Stand-in for the ad server and the analytics server, which can't be had here: a plain HTTP
 * server on 127.0.0.1 that callers set as http.proxyHost/http.proxyPort, so the SDK's test-mode
 * URLs reach it unchanged. Its adverts come from a JSON data file (adverts.json beside it: creative
 * type to adverts); it draws the PNG images that they name and keeps the analytics events posted
 * to it.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServerStub {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "ad-server", "adverts.json");
    private static final Pattern IMAGE_SIZE = Pattern.compile("(\\d+)x(\\d+)\\.png$");

    private final JSONObject adverts;
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, List<JSONObject>> events = new ConcurrentHashMap<>();
    private volatile boolean refusingAnalytics;
    private final AtomicInteger refusals = new AtomicInteger();

    public AdServerStub(Path data) throws IOException, JSONException {
        adverts = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the JVM's HTTP proxy at this server. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request's path and query, in order. */
    public List<String> requests() {
        return requests;
    }

    /** The bodies posted to an analytics endpoint: bootup, impression or click. */
    public List<JSONObject> events(String endpoint) {
        return events.computeIfAbsent(endpoint, key -> new CopyOnWriteArrayList<>());
    }

    /** While set, analytics posts are answered 503 and not kept. */
    public void setRefusingAnalytics(boolean refusing) {
        refusingAnalytics = refusing;
    }

    /** The next requests, as many as given, are answered 503 whatever they ask. */
    public void refuseNext(int count) {
        refusals.set(count);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        if (refusals.getAndUpdate(left -> Math.max(0, left - 1)) > 0) {
            respond(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        try {
            Matcher image = IMAGE_SIZE.matcher(path);
            if (path.contains("/analytics/")) {
                if (refusingAnalytics) {
                    respond(exchange, 503, "application/json", new byte[0]);
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                events(path.substring(path.lastIndexOf('/') + 1)).add(new JSONObject(body));
                respond(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/launch")) {
                respond(exchange, 200, "application/json", launch(query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/ads")) {
                String type = queryParameter(query, "queueId").replaceFirst("^queue-", "");
                JSONObject queue = new JSONObject().put("adverts", adverts.optJSONArray(type) == null ? new JSONArray() : adverts.getJSONArray(type));
                respond(exchange, 200, "application/json", queue.toString().getBytes(StandardCharsets.UTF_8));
            } else if (image.find()) {
                respond(exchange, 200, "image/png", drawPng(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)), path));
            } else {
                respond(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            respond(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One queue id for each asked-for creative type that the data holds adverts for. */
    private JSONObject launch(String query) throws JSONException {
        JSONArray queueIdList = new JSONArray();
        for (String type : queryParameter(query, "creativeTypesWithTags").split(",")) {
            if (adverts.has(type)) {
                queueIdList.put(new JSONObject().put("creativeType", type).put("queueId", "queue-" + type));
            }
        }
        return new JSONObject().put("queueIdList", queueIdList);
    }

    private static String queryParameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** A solid image of the size, its colour taken from the path so that images tell apart. */
    private static byte[] drawPng(int width, int height, String path) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
