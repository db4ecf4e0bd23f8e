/*
 * Collects a station's settings through chained setters and its tracks through setTracks, then
 * build() copies them into a new Playlist whose id and folder are the source. setTracks appends
 * each time it is called, and build() may be called repeatedly, each result getting its own item
 * list holding the same AudioItem objects. The static track and at helpers are also used by
 * PlaylistExpander, so changing them changes expanded playlists too.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a station's playlist in its activity: the source string is the playlist's id and asset
 * folder; setTracks reads the station's four resource arrays (an expandable station leaves them to
 * its PlaylistManager).
 */
public class PlaylistBuilder {

    private final Context context;
    private String source;
    private String ownerClass = "";
    private ExpandMode expandMode = ExpandMode.NONE;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Tracks appended by setTracks in order, copied into each playlist build() makes.
     */
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    public PlaylistBuilder(Context context) {
        this.context = context;
    }

    public PlaylistBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public PlaylistBuilder setOwnerClass(String ownerClass) {
        this.ownerClass = ownerClass;
        return this;
    }

    public PlaylistBuilder setExpandMode(ExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** Adds the tracks of the four parallel string arrays (files, titles, descriptions, types). */
    public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes,
            int typesRes) {
        // Uses the context passed in here, not the one given to the constructor.
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesRes);
        String[] titles = resources.getStringArray(titlesRes);
        String[] descriptions = resources.getStringArray(descriptionsRes);
        String[] types = resources.getStringArray(typesRes);
        // The files array sets the track count: a shorter titles, descriptions or types array
        // gives "" for the missing entries, and a longer one's extras are ignored.
        for (int i = 0; i < files.length; i++) {
            tracks.add(track(files[i], at(titles, i), at(descriptions, i), SourceType.parse(at(types, i))));
        }
        return this;
    }

    /** The playlist, or null without a source. */
    public Playlist build() {
        if (source == null) {
            return null;
        }
        // The title is empty; Playlist's constructor also makes the source the folder.
        Playlist playlist = new Playlist(source, "");
        playlist.ownerClass = ownerClass;
        playlist.expandMode = expandMode;
        playlist.playlistMode = playlistMode;
        playlist.repeatMode = repeatMode;
        playlist.items.addAll(tracks);
        return playlist;
    }

    static AudioItem track(String uri, String title, String description, SourceType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        // A null URI becomes "" and surrounding whitespace is trimmed, so " a.mp3 " is stored as
        // "a.mp3".
        builder.url = uri == null ? "" : uri.trim();
        builder.title = title;
        builder.description = description;
        builder.sourceType = type;
        return builder.build();
    }

    static String at(String[] values, int index) {
        // Returns "" for a null array or an index past its end, e.g. at(new String[]{"x"}, 1) is
        // "".
        return values != null && index < values.length ? values[index] : "";
    }
}
