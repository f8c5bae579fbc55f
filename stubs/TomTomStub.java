// Stand-in for TomTom's traffic incident-details service, for this machine only: the real service
// can't be reached here. It answers the one call that the app's TomTomUrls makes, with 403 for any
// key but the one it was started with, and otherwise the incidents of its data file (one per line)
// that have a coordinate inside the requested bbox (minLon,minLat,maxLon,maxLat).
// Start: java stubs/TomTomStub.java PORT KEY stubs/incidents.json

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class TomTomStub {
    static final String PATH = "/traffic/services/5/incidentDetails";
    private static final Pattern POINT = Pattern.compile("\\[\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*]");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
        System.out.println("TomTom stand-in: http://localhost:" + args[0] + PATH);
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, String key, Path data) throws IOException {
        List<String> incidents = Files.readAllLines(data, StandardCharsets.UTF_8).stream()
            .map(String::trim)
            .filter(line -> line.startsWith("{"))
            .map(line -> line.endsWith(",") ? line.substring(0, line.length() - 1) : line)
            .collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PATH, exchange -> answer(exchange, key, incidents));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String key, List<String> incidents) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!key.equals(query.get("key"))) {
            send(exchange, 403, "{\"detailedError\":{\"code\":\"Forbidden\",\"message\":\"Invalid key\"}}");
            return;
        }
        double[] box;
        try {
            String[] parts = query.getOrDefault("bbox", "").split(",");
            box = new double[4];
            for (int i = 0; i < 4; i++) box[i] = Double.parseDouble(parts[i]);
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"detailedError\":{\"code\":\"BadRequest\",\"message\":\"Invalid bbox\"}}");
            return;
        }
        String found = incidents.stream().filter(incident -> inside(incident, box)).collect(Collectors.joining(","));
        send(exchange, 200, "{\"incidents\":[" + found + "]}");
    }

    /** Whether any [lon, lat] pair of the incident lies in the box. */
    private static boolean inside(String incident, double[] box) {
        Matcher point = POINT.matcher(incident);
        while (point.find()) {
            double lon = Double.parseDouble(point.group(1));
            double lat = Double.parseDouble(point.group(2));
            if (lon >= box[0] && lat >= box[1] && lon <= box[2] && lat <= box[3]) return true;
        }
        return false;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
