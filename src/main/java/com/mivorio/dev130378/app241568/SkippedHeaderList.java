package com.mivorio.dev130378.app241568;

import java.util.Arrays;
import java.util.Collection;

/** M3U playlists: content types that IcyMetadataTask does not read as a stream. */
final class SkippedHeaderList {

    /**
     * Arrays.asList gives a fixed-size list; adding to it throws.
     */
    static Collection<String> headers = Arrays.asList("audio/x-mpegurl", "audio/mpegurl");

    private SkippedHeaderList() {
    }
}
