package com.mivorio.dev130378.app241568;

/**
 * Handles metadata and error callbacks while resolving a stream.
 *
 * On error codes -1 and -3 the failing URL is remembered in lastUrl.
 */
final class ResolveListener implements PlaybackCallback {

    private final Radio72165 radio;
    private final AudioItem item;

    ResolveListener(Radio72165 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        // The metadata is handed to the activity together with the item it was resolved for.
        Radio72165.applyMetadata(radio, item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        // The message is built but not used anywhere.
        String msg = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            // Only codes -3 and -1 record the failing URL; every other code is ignored.
            case -3:
            case -1:
                radio.lastUrl = url;
                break;
            default:
                break;
        }
    }
}
