package com.mivorio.dev130378.app241568;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

/** Whether a response's content type names a kind that is no ICY stream (IcyMetadataTask). */
final class HeaderMatcher {

    private HeaderMatcher() {
    }

    static boolean matchesAny(URLConnection connection, List<String> parts) {
        // A response without a content type matches nothing.
        String type = connection.getContentType();
        if (type != null) {
            type = type.toLowerCase(Locale.US);
            for (String part : parts) {
                // A substring test, so "text/html" also matches "text/html; charset=utf-8"; parts
                // must be lowercase.
                if (type.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
