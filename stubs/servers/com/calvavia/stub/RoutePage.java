// Stand-in for the map site's car route page (DistHandler's carRoute request): the page holds
// `var info = {` with distance, time and taxiFare, computed from the WCONG points sx, sy, ex, ey it
// is given: the straight distance (2.5 WCONG units a meter), the time at 30 km/h and a plain
// meter fare (4,800 won for the first 1.6 km, then 100 won for each 131 m).
package com.calvavia.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RoutePage implements AutoCloseable {
    private final HttpServer server;

    public RoutePage(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/actions/carRoute", exchange -> {
            Map<String, Double> q = new HashMap<>();
            for (String kv : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] p = kv.split("=", 2);
                q.put(p[0], Double.parseDouble(URLDecoder.decode(p[1], "UTF-8")));
            }
            byte[] page = page(Math.hypot(q.get("ex") - q.get("sx"), q.get("ey") - q.get("sy")) / 2.5).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    static String page(double meters) {
        long minutes = Math.round(meters / (30000 / 60.0));
        long fare = 4800 + (meters > 1600 ? (long) Math.ceil((meters - 1600) / 131) * 100 : 0);
        return "<html><head><script>\nvar info = { distance : '" + String.format("%.1fkm", meters / 1000)
                + "', time : '" + minutes + "분', taxiFare : '" + fare + "' };\n</script></head><body></body></html>\n";
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/actions/carRoute";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
