/*
 * Turns a station's parallel resource arrays into a Playlist on a worker thread, downloading each
 * playlist-file entry and putting the tracks it lists in that entry's place. The setters and
 * addTracks run first; build() walks the entries in order, and expandEntry downloads and parses
 * each .m3u or .pls through download(). The volatile state and connection fields are shared with
 * cancel(), which may run on another thread: it marks CANCELLED and disconnects the open download,
 * and each loop polls the flag to stop early.
 */
package com.mivorio.dev130378.app241568;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands a station's playlist on its PlaylistManager's worker thread: the tracks of the four arrays,
 * where each .m3u / .pls entry is fetched over HTTP and replaced by the tracks it lists. cancel()
 * (from the main thread) stops it; build() then returns null.
 */
public class PlaylistExpander {

    /**
     * Used for both the connect and the read timeout, so a silent server fails the entry after 15
     * s instead of blocking the worker.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * Matches PLS lines such as "File3=song.mp3" or "title3=Song": the key in any case, the entry
     * number and the value.
     */
    private static final Pattern PLS_LINE = Pattern.compile("(?i)(file|title|length)(\\d+)=(.*)");
    /**
     * A key's position here is its slot in expandEntry's entries: 0 uri, 1 title, 2 length.
     */
    private static final List<String> PLS_KEYS = Arrays.asList("file", "title", "length");

    private final String id;
    private final String title;
    private String ownerClass = "";
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Empty until addTracks, so build() without it gives a playlist with no tracks; the other
     * arrays may stay null because PlaylistBuilder.at returns "" for them.
     */
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /**
     * Volatile because cancel() writes it from another thread while build() and download() poll
     * it.
     */
    private volatile TaskState state = TaskState.PENDING;
    /**
     * The download in flight, so cancel() can disconnect it; download() sets it and clears it in
     * its finally block.
     */
    private volatile HttpURLConnection connection;

    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public PlaylistExpander setOwnerClass(String ownerClass) {
        this.ownerClass = ownerClass;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /** Stops the expansion, also a download in progress. */
    public void cancel() {
        // Set before disconnecting, so when the disconnect makes a blocked read throw, build()
        // already sees CANCELLED.
        state = TaskState.CANCELLED;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    /** The expanded playlist, or null when cancelled or a playlist entry could not be read. */
    public Playlist build() {
        // A cancel before the worker starts means no download is made at all.
        if (isCancelled()) {
            return null;
        }
        state = TaskState.RUNNING;
        Playlist playlist = new Playlist(id, title);
        playlist.ownerClass = ownerClass;
        playlist.expandMode = ExpandMode.AUTOMATIC;
        playlist.playlistMode = playlistMode;
        playlist.repeatMode = repeatMode;
        try {
            // Entries are handled in array order, an expanded entry's tracks taking its place; a
            // cancel stops the loop before the next entry.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                String trackTitle = PlaylistBuilder.at(titles, i);
                String description = PlaylistBuilder.at(descriptions, i);
                if (Playlist.isPlaylistEntry(files[i], PlaylistBuilder.at(types, i))) {
                    expandEntry(playlist.items, files[i].trim(), trackTitle, description);
                } else {
                    playlist.items.add(PlaylistBuilder.track(files[i], trackTitle, description,
                            SourceType.parse(PlaylistBuilder.at(types, i))));
                }
            }
        } catch (IOException e) {
            // A failure caused by cancel() disconnecting is not logged and leaves state CANCELLED;
            // any other marks FAILED, and one unreadable playlist entry discards the whole result.
            if (!isCancelled()) {
                e.printStackTrace();
                state = TaskState.FAILED;
            }
            return null;
        } catch (RuntimeException e) {
            // a connection that cancel() closed under it
            if (!isCancelled()) {
                throw e;
            }
        }
        // Catches a cancel that came after the last entry or whose exception was swallowed above.
        if (isCancelled()) {
            return null;
        }
        state = TaskState.FINISHED;
        return playlist;
    }

    /**
     * Adds the tracks an .m3u or .pls playlist lists, relative entries resolved against its URL. An
     * entry with a known length (#EXTINF / LengthN above 0) is a file, others are live streams; an
     * entry without a title takes the playlist entry's.
     */
    private void expandEntry(List<AudioItem> items, String url, String entryTitle, String description)
            throws IOException {
        List<String> lines = download(url);
        boolean pls = false;
        for (String line : lines) {
            if (line.length() > 0) {
                // Only the first non-empty line decides the format; lines arrive trimmed and
                // without the byte-order mark, so "[playlist]" found later still means M3U.
                pls = line.equalsIgnoreCase("[playlist]");
                break;
            }
        }
        List<String[]> entries = new ArrayList<String[]>(); // uri, title, length
        if (pls) {
            // Keyed by entry number so tracks come out in numeric order whatever the line order,
            // File10 after File9, and the FileN, TitleN and LengthN lines of one N fill one entry.
            TreeMap<Integer, String[]> numbered = new TreeMap<Integer, String[]>();
            for (String line : lines) {
                Matcher matcher = PLS_LINE.matcher(line);
                if (matcher.matches()) {
                    // A number too long for an int throws NumberFormatException here, which
                    // build() rethrows unless cancelled.
                    Integer number = Integer.valueOf(matcher.group(2));
                    String[] entry = numbered.get(number);
                    if (entry == null) {
                        numbered.put(number, entry = new String[3]);
                    }
                    // A repeated key for the same number keeps the last value.
                    entry[PLS_KEYS.indexOf(matcher.group(1).toLowerCase(Locale.US))] = matcher.group(3).trim();
                }
            }
            entries.addAll(numbered.values());
        } else {
            String[] info = null;
            for (String line : lines) {
                // "#EXTINF:215,Song" gives length "215" and title "Song"; without a comma the
                // title stays null and the length is all the text after the colon.
                if (line.toUpperCase(Locale.US).startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    info = new String[] { null, comma > 0 ? line.substring(comma + 1).trim() : null,
                            line.substring(8, comma > 0 ? comma : line.length()).trim() };
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    String[] entry = info != null ? info : new String[3];
                    entry[0] = line;
                    entries.add(entry);
                    info = null;
                }
            }
        }
        for (String[] entry : entries) {
            // A PLS entry with a Title or Length but no File has no URI and adds no track.
            if (entry[0] == null) {
                continue;
            }
            // An entry without a scheme, such as "a/b.mp3", is resolved against this playlist's
            // own URL by FileUtils.
            String uri = entry[0].contains("://") ? entry[0] : FileUtils.resolveRelativePath(entry[0], url);
            SourceType type = SourceType.STREAM;
            try {
                // Length "215" gives URI; "-1", "0" or a missing length gives STREAM.
                type = entry[2] != null && Integer.parseInt(entry[2]) > 0 ? SourceType.URI : SourceType.STREAM;
            } catch (NumberFormatException e) {
                // no length: a live stream
            }
            String trackTitle = entry[1] != null && entry[1].length() > 0 ? entry[1] : entryTitle;
            items.add(PlaylistBuilder.track(uri, trackTitle, description, type));
        }
    }

    private List<String> download(String url) throws IOException {
        List<String> lines = new ArrayList<String>();
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // Published before connecting so cancel() can disconnect it.
        connection = http;
        try {
            http.setConnectTimeout(TIMEOUT_MILLIS);
            http.setReadTimeout(TIMEOUT_MILLIS);
            // A cancel here skips the request and returns no lines, and build() then returns null.
            if (isCancelled()) {
                return lines;
            }
            // Any status but 200 raises IOException, so build() fails for the whole playlist.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(),
                    StandardCharsets.UTF_8));
            try {
                String line;
                // Cancel is checked per line, so a long download stops at the next line while the
                // reader close and disconnect still run.
                while (!isCancelled() && (line = reader.readLine()) != null) {
                    lines.add(line.replace("\uFEFF", "").trim());
                }
            } finally {
                reader.close();
            }
        } finally {
            connection = null;
            http.disconnect();
        }
        return lines;
    }
}
