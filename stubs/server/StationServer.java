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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class StationServer {
    public static final int PORT = Integer.getInteger("station.port", 18080);

    private final HttpServer server;

    private StationServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at PORT. */
    public static StationServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/download/", StationServer::download);
        server.start();
        return new StationServer(server);
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The files in stubs/server/download: tone.wav (audio) and moved.html (a page where a track was
     * expected). They are sent in 1 KB pieces about 30 ms apart, as over a slow link.
     */
    static void download(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs", "server", "download")
                .resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", text("Not found"));
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type",
                file.toString().endsWith(".html") ? "text/html; charset=utf-8" : "audio/x-wav");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += 1024) {
                out.write(body, i, Math.min(1024, body.length - i));
                out.flush();
                Thread.sleep(30);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
