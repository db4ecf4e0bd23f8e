/*
 * Playback callback for one item. Metadata is passed to postTrackInfo along with that item; errors
 * of type -1 or -3 store the HTML in lastBadHtml, and other error types are ignored.
 */
package com.mivorio.dev130378.app241568;

final class TrackLoadListener implements PlaybackCallback {

    private final Radio72168 radio;
    private final AudioItem item;

    TrackLoadListener(Radio72168 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata info) {
        radio.postTrackInfo(item, info);
    }

    @Override
    public void onError(String html, int errorType) {
        String logMessage = "onError: " + errorType + " for: " + html;
        switch (errorType) {
            case -1:
            case -3:
                radio.lastBadHtml = html;
                break;
        }
    }
}
