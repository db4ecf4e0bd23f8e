package com.mivorio.dev130378.app241568;

/**
 * Kind of a track, named in the RadioNNNNN_track_types arrays by these constant names (any case):
 * URI a remote file (may be cached), ASSET a file under assets/<playlist folder>/, STREAM a live
 * stream, PLAYLIST an .m3u or .pls playlist that the playlist manager expands into its tracks.
 */
public enum SourceType {
    URI, ASSET, STREAM, PLAYLIST;

    public boolean isLiveStream() {
        return this == STREAM;
    }

    /** An unknown or missing name is a remote file. */
    public static SourceType parse(String name) {
        for (SourceType type : values()) {
            // Trimmed and compared case-blind, so " Stream " is STREAM; null is compared as blank
            // and falls through to URI.
            if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                return type;
            }
        }
        return URI;
    }
}
