/*
 * Handles stream events for one AudioItem on behalf of Radio72161. Metadata goes to applyTrackInfo
 * together with that item, and for error codes -3 and -1 the source string is stored in
 * lastBadHtml.
 */
package com.mivorio.dev130378.app241568;

final class RadioTrackCallback implements PlaybackCallback {
    final Radio72161 radio;
    final AudioItem item;

    RadioTrackCallback(Radio72161 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.applyTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String message = "onError: " + errorCode + " for: " + source;
        // Any other error code leaves lastBadHtml unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastBadHtml = source;
                break;
            default:
                break;
        }
    }
}
