package com.mivorio.dev130378.app241568;

import java.util.Arrays;
import java.util.Collection;

/** Feeds and other XML: content types that IcyMetadataTask does not read as a stream. */
final class IgnoredHeaderList {

    /**
     * Substring match, so each also catches a type carrying ";charset=" parameters.
     */
    static Collection<String> headers = Arrays.asList("text/xml", "application/xml", "application/rss+xml");

    private IgnoredHeaderList() {
    }
}
