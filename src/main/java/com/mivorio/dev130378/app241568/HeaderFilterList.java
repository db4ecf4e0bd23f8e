package com.mivorio.dev130378.app241568;

import java.util.Arrays;
import java.util.Collection;

/** PLS playlists: content types that IcyMetadataTask does not read as a stream. */
final class HeaderFilterList {

    /**
     * Lowercase, since the content type is lowercased before the substring match.
     */
    static Collection<String> headers = Arrays.asList("audio/x-scpls");

    private HeaderFilterList() {
    }
}
