/*
 * Handles playback callbacks for one item. Metadata goes to fetchMetadata together with that item,
 * and an error with status -3 or -1 stores the failing URL.
 */
package com.mivorio.dev130378.app241568;

final class TrackErrorListener implements PlaybackCallback {
    final AudioItem item;
    final Radio72163 radio;

    TrackErrorListener(Radio72163 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata info) {
        this.radio.fetchMetadata(this.item, info);
    }

    @Override
    public final void onError(String requestUrl, int statusCode) {
        String message = "onError: " + statusCode + " for: " + requestUrl;
        // Every other status code is ignored and leaves the radio unchanged.
        switch (statusCode) {
            case -3:
            case -1:
                this.radio.lastFetchedHtml = requestUrl;
                return;
            default:
                return;
        }
    }
}
