/*
 * Holds the title and name found for a stream; both default to empty strings.
 */
package com.mivorio.dev130378.app241568;

final class MetadataResult {
    String streamTitle = "";
    String streamName = "";
}
