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
import java.util.concurrent.atomic.AtomicInteger;

public final class StationServer {
    public static final int PORT = Integer.getInteger("station.port", 18080);

    // The live stream's Shoutcast status (/7.html): a stream handler counts its listeners here.
    public static final String STREAM_TITLE = "Stub Band - Night Drive, Part 1";
    public static final int STREAM_BITRATE = 128;
    public static final int MAX_LISTENERS = 32;
    public static final AtomicInteger listeners = new AtomicInteger();
    static final AtomicInteger peakListeners = new AtomicInteger();

    private final HttpServer server;

    private StationServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at PORT. */
    public static StationServer start() throws IOException {
        HttpServer server = bind();
        // Shoutcast v1 status page: CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,
        // UNIQUELISTENERS,BITRATE,SONGTITLE in the body (status 1: the stub stream is always on air).
        server.createContext("/7.html", exchange -> send(exchange, 200, "text/html",
                text("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + listeners.get()
                        + ",1," + peakListeners.accumulateAndGet(listeners.get(), Math::max) + "," + MAX_LISTENERS + ","
                        + listeners.get() + "," + STREAM_BITRATE + "," + STREAM_TITLE + "</body></html>")));
        // A page that is not a status page, where a stream at /garbage/... looks for its 7.html.
        server.createContext("/garbage/", exchange -> send(exchange, 200, "text/html",
                text("<html><body><h1>It works!</h1></body></html>")));
        server.start();
        return new StationServer(server);
    }

    /** Binds 127.0.0.1:PORT, waiting up to a minute while another test run still holds it. */
    private static HttpServer bind() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (i >= 300) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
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
