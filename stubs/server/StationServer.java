// Stand-in for the radio stations' own web servers (stream hosts, playlist files, Shoutcast status
// pages, downloadable tracks), which can't be reached here: a small HTTP server on 127.0.0.1.
// The station arrays and the tests point at it; the port is the system property station.port (18080).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StationServer {
    public static final int PORT = Integer.getInteger("station.port", 18080);

    // The live stream's Shoutcast status (/7.html): a stream handler counts its listeners here.
    // 33 characters: its ICY block ("StreamTitle='...';", 48 bytes) fills three 16-byte units, with no zero padding.
    public static final String STREAM_TITLE = "Stub Band - Night Drive, Part One";
    public static final int STREAM_BITRATE = 128;
    public static final int MAX_LISTENERS = 32;
    public static final AtomicInteger listeners = new AtomicInteger();
    static final AtomicInteger peakListeners = new AtomicInteger();

    // The live stream at /stream: a Shoutcast-like server on a port of its own (the JDK's HttpServer
    // would capitalise the lower-case icy-* header names that stream readers look up), reached by a
    // redirect. It answers HTTP/1.0 200 with icy-name and, when asked for metadata (Icy-MetaData: 1),
    // icy-metaint: ICY_METAINT, then filler audio bytes with a StreamTitle block after every ICY_METAINT.
    public static final int ICY_METAINT = 16;
    private static final int ICY_BLOCKS = 256;

    private final HttpServer server;
    private final ServerSocket icyServer;

    private StationServer(HttpServer server, ServerSocket icyServer) {
        this.server = server;
        this.icyServer = icyServer;
    }

    /** Starts the server on 127.0.0.1 at PORT. */
    public static StationServer start() throws IOException {
        HttpServer server = bind();
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/download/", StationServer::download);
        // Shoutcast v1 status page: CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,
        // UNIQUELISTENERS,BITRATE,SONGTITLE in the body (status 1: the stub stream is always on air).
        server.createContext("/7.html", exchange -> send(exchange, 200, "text/html",
                text("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + listeners.get()
                        + ",1," + peakListeners.accumulateAndGet(listeners.get(), Math::max) + "," + MAX_LISTENERS + ","
                        + listeners.get() + "," + STREAM_BITRATE + "," + STREAM_TITLE + "</body></html>")));
        // A page that is not a status page, where a stream at /garbage/... looks for its 7.html.
        server.createContext("/garbage/", exchange -> send(exchange, 200, "text/html",
                text("<html><body><h1>It works!</h1></body></html>")));
        ServerSocket icyServer = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        Thread icyThread = new Thread(() -> serveIcy(icyServer), "icy-stream");
        icyThread.setDaemon(true);
        icyThread.start();
        server.createContext("/stream", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + icyServer.getLocalPort() + "/stream");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // Station playlists that the playlist managers expand: a live stream (length -1) and a
        // downloadable file (length 30 s), the .m3u one naming the file relative to its own URL.
        server.createContext("/radio.m3u", exchange -> send(exchange, 200, "audio/x-mpegurl",
                text("#EXTM3U\n#EXTINF:-1,Stub Radio Live\n" + url("/stream") + "\n#EXTINF:30,Stub Tone\ndownload/tone.wav\n")));
        server.createContext("/radio.pls", exchange -> send(exchange, 200, "audio/x-scpls",
                text("[playlist]\nNumberOfEntries=2\nFile1=" + url("/stream") + "\nTitle1=Stub Radio Live\nLength1=-1\n"
                        + "File2=" + url("/download/tone.wav") + "\nTitle2=Stub Tone\nLength2=30\nVersion=2\n")));
        server.start();
        return new StationServer(server, icyServer);
    }

    private static void serveIcy(ServerSocket icyServer) {
        byte[] title = text("StreamTitle='" + STREAM_TITLE + "';");
        byte[] block = new byte[1 + (title.length + 15) / 16 * 16];
        block[0] = (byte) ((title.length + 15) / 16);
        System.arraycopy(title, 0, block, 1, title.length);
        while (!icyServer.isClosed()) {
            try (Socket socket = icyServer.accept()) {
                socket.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                boolean metadata = false;
                for (String line; (line = in.readLine()) != null && line.length() > 0;) {
                    metadata |= line.toLowerCase(Locale.US).replace(" ", "").equals("icy-metadata:1");
                }
                OutputStream out = socket.getOutputStream();
                out.write(text("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Stub Radio\r\nicy-br: "
                        + STREAM_BITRATE + "\r\n" + (metadata ? "icy-metaint: " + ICY_METAINT + "\r\n" : "") + "\r\n"));
                listeners.incrementAndGet();
                try {
                    // The stream ends after ICY_BLOCKS blocks (256 × 16 audio bytes), unlike a
                    // live Shoutcast stream, which keeps sending until the listener disconnects.
                    for (int i = 0; i < ICY_BLOCKS; i++) {
                        out.write(new byte[ICY_METAINT]);
                        if (metadata) {
                            out.write(block);
                        }
                    }
                } finally {
                    listeners.decrementAndGet();
                }
            } catch (IOException e) {
                // The listener went away, or stop() closed the server.
            }
        }
    }

    /** Binds 127.0.0.1:PORT, waiting up to five minutes while another test run still holds it. */
    private static HttpServer bind() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (i >= 1500) {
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
        try {
            icyServer.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * The files in stubs/server/download: tone.wav (audio) and moved.html (a page where a track was
     * expected). They are sent in 1 KB pieces about 50 ms apart, as over a slow link.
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
                Thread.sleep(50);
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
