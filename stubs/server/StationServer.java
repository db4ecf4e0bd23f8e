// Stand-in for the radio stations' own web servers (stream hosts, playlist files, Shoutcast status
// pages, downloadable tracks), which can't be reached here: a small HTTP server on 127.0.0.1.
// The station arrays and the tests point at it; the port is the system property station.port (18080).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StationServer {
    public static final int PORT = Integer.getInteger("station.port", 18080);

    private final HttpServer server;

    private StationServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at PORT. */
    public static StationServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.start();
        return new StationServer(server);
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    public void stop() {
        server.stop(0);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
