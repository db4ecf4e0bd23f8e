/*
 * Writes a Playlist and its settings to one JSON file in the app's private storage and reads it
 * back into a new Playlist. save() needs the playlist given to the constructor or read by an
 * earlier load; load() fills playlist and timestamp, which getPlaylist and the public field
 * expose. Both move the volatile state from RUNNING to FINISHED, or to FAILED before rethrowing,
 * and load() also polls it so a CANCELLED set from another thread stops the read.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A playlist saved as JSON in the app's private files (RadioNNNNN_playlist.json), with the time it
 * was written. A missing file throws FileNotFoundException, an unreadable one IOException. state
 * may be set to CANCELLED from another thread.
 */
public class PlaylistStore {

    /**
     * Public and volatile so another thread can set CANCELLED and a running load sees it.
     */
    public volatile TaskState state = TaskState.PENDING;
    /** When the file was written, in ms since 1970. */
    public long timestamp;
    private Playlist playlist;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String fileName) throws FileNotFoundException, IOException {
        // A load cancelled before it starts leaves state, playlist and timestamp as they were.
        if (isCancelled()) {
            return;
        }
        state = TaskState.RUNNING;
        try {
            InputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Checked between 8 KB chunks, so a cancel takes effect after at most one more
                // read.
                while (!isCancelled() && (count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            // A cancel during the read returns without parsing, and playlist keeps its earlier
            // value.
            if (isCancelled()) {
                return;
            }
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            // The keys "id", "tracks", "timestamp" and each track's "uri" are required and a
            // missing one throws JSONException, reported as IOException; other keys fall back to
            // "" or the named defaults.
            Playlist read = new Playlist(json.getString("id"), json.optString("title"));
            read.description = json.optString("description");
            read.folder = json.optString("folder", read.id);
            read.ownerClass = json.optString("ownerClass");
            // An unknown enum name throws IllegalArgumentException, which is also turned into
            // IOException.
            read.expandMode = ExpandMode.valueOf(json.optString("expandMode", ExpandMode.NONE.name()));
            read.playlistMode = PlaylistMode.valueOf(json.optString("playlistMode", PlaylistMode.SEQUENTIAL.name()));
            read.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                AudioItemBuilder item = new AudioItemBuilder();
                item.url = track.getString("uri");
                item.title = track.optString("title");
                item.description = track.optString("description");
                item.artist = track.optString("artist");
                item.album = track.optString("album");
                item.year = track.optString("year");
                item.sourceType = SourceType.parse(track.optString("type"));
                read.items.add(item.build());
            }
            // An index out of range for the tracks read becomes -1.
            read.setCurrentIndex(json.optInt("currentIndex", -1));
            timestamp = json.getLong("timestamp");
            // Assigned only after the whole file has parsed, so a failed load keeps the previous
            // playlist.
            playlist = read;
            // A cancel arriving during parsing still keeps the parsed playlist but leaves state
            // CANCELLED.
            if (!isCancelled()) {
                state = TaskState.FINISHED;
            }
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.FAILED;
            throw new IOException("Bad playlist file " + fileName, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    /** The playlist read or given. */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public void save(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONObject json = new JSONObject();
            // The timestamp written and kept is the time of this save.
            timestamp = System.currentTimeMillis();
            json.put("timestamp", timestamp);
            json.put("id", playlist.id);
            json.put("title", playlist.title);
            json.put("description", playlist.description);
            json.put("folder", playlist.folder);
            json.put("ownerClass", playlist.ownerClass);
            json.put("expandMode", playlist.expandMode.name());
            json.put("playlistMode", playlist.playlistMode.name());
            json.put("repeatMode", playlist.repeatMode.name());
            json.put("currentIndex", playlist.currentIndex);
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                // org.json drops a key whose value is null, so a null title or artist comes back
                // from load() as "".
                tracks.put(new JSONObject().put("uri", item.url).put("title", item.title)
                        .put("description", item.description).put("artist", item.artist)
                        .put("album", item.album).put("year", item.year).put("type", item.sourceType.name()));
            }
            json.put("tracks", tracks);
            // MODE_PRIVATE replaces any existing file of that name.
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Cannot write playlist " + fileName, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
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

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }
}
