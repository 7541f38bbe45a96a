/*
 * Stand-in for the app's remote servers (content and settings feeds, home-screen configuration, weather,
 * channel, ad, compliance and template endpoints), which can't be had here. It serves files: a request for
 * https://HOST/PATH reaches it, through the app's network setting, as /HOST/PATH and is answered with the
 * file data/HOST/PATH, whatever its method. It keeps a record of the requests it received (method, path,
 * query, body), which a test can read. A PATH ending in ".gz" with no such file is answered with
 * data/HOST/PATH-without-.gz + ".json", gzip-compressed (the feeds are sent compressed). A lookup in a JSON
 * list of places (the weather channels' search and nearby lookup) is computed from its query: with q, the
 * items whose "name" contains it, ignoring case; with lat and lon, the one item nearest to that point. A
 * lookup whose PATH has no file of its own asks the list "search" beside it.
 *
 *   java standin.StandInServer [PORT [DATA_DIR]]     (defaults: 8765, stubs/server/data)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class StandInServer implements AutoCloseable {

    private final HttpServer server;
    private final ExecutorService exchanges = Executors.newCachedThreadPool();
    private final Path data;
    private volatile boolean broken;
    private final List<Received> received = new CopyOnWriteArrayList<>();

    /** A request as it reached the server: its method, its path (/HOST/PATH), its query (or null) and its body. */
    public record Received(String method, String path, String query, String body) {
    }

    public StandInServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        // one thread per exchange, so a slow client holds up no other request
        server.setExecutor(exchanges);
        server.start();
    }

    /** The base URL that the app's network setting names, e.g. http://127.0.0.1:8765 */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** While set, every request is answered with a server error, as by a server that is down. */
    public void setBroken(boolean broken) {
        this.broken = broken;
    }

    /** The requests received so far, oldest first. */
    public List<Received> received() {
        return List.copyOf(received);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            // a body sent gzip-compressed (Content-Encoding: gzip) is kept as sent before compression
            final boolean gzipped = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), new String((gzipped ? new GZIPInputStream(exchange.getRequestBody())
                            : exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8)));
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            final Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
            final boolean lookup = query.containsKey("q") || query.containsKey("lat") && query.containsKey("lon");
            if (lookup && !Files.isRegularFile(file)) {
                file = file.resolveSibling("search");
            }
            byte[] body = null;
            if (broken || !file.startsWith(data)) {
                exchange.sendResponseHeaders(broken ? 503 : 404, -1);
                return;
            }
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                final JsonElement list = lookup ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)) : null;
                if (list != null && list.isJsonArray()) {
                    body = lookup(list.getAsJsonArray(), query).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else if (file.toString().endsWith(".gz")) {
                String name = file.getFileName().toString();
                Path json = file.resolveSibling(name.substring(0, name.length() - 3) + ".json");
                if (Files.isRegularFile(json)) {
                    body = gzip(Files.readAllBytes(json));
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The items of {@code list} that the query asks for: those whose name contains q (ignoring case), or the one nearest to lat, lon. */
    private static JsonArray lookup(JsonArray list, Map<String, String> query) {
        final JsonArray answer = new JsonArray();
        if (query.containsKey("q")) {
            final String q = query.get("q").toLowerCase(Locale.ROOT);
            for (JsonElement item : list) {
                if (item.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    answer.add(item);
                }
            }
            return answer;
        }
        final double lat = Double.parseDouble(query.get("lat"));
        final double lon = Double.parseDouble(query.get("lon"));
        // on a small patch of the earth, a degree of longitude is cos(latitude) of a degree of latitude
        final Comparator<JsonElement> distance = Comparator.comparingDouble(item -> {
            final JsonObject place = item.getAsJsonObject();
            final double north = place.get("latitude").getAsDouble() - lat;
            final double east = (place.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            return north * north + east * east;
        });
        list.asList().stream().min(distance).ifPresent(answer::add);
        return answer;
    }

    private static Map<String, String> parameters(String rawQuery) {
        final Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int equals = pair.indexOf('=');
                parameters.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".gz")) return "application/gzip";
        return "application/octet-stream";
    }

    private static byte[] gzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(bytes);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
        exchanges.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer s = new StandInServer(port, dir);
        System.out.println("stand-in server: " + s.baseUrl() + " serving " + dir.toAbsolutePath());
    }
}
