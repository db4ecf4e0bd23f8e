package com.mivorio.dev130378.app241568;

import java.util.Arrays;
import java.util.Collection;

/** Web pages: content types that IcyMetadataTask does not read as a stream. */
final class ExcludedHeaderList {

    /**
     * Lowercase, since HeaderMatcher lowercases the content type first; the list is fixed-size.
     */
    static Collection<String> headers = Arrays.asList("text/html");

    private ExcludedHeaderList() {
    }
}
