/*
 * Receives stream events for one AudioItem for Radio72162. Metadata is handed to postTrackInfo
 * together with that item, and for error codes -3 and -1 the source string is kept in lastHtml.
 */
package com.mivorio.dev130378.app241568;

final class SecondRadioTrackCallback implements PlaybackCallback {
    final Radio72162 radio;
    final AudioItem item;

    SecondRadioTrackCallback(Radio72162 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String message = "onError: " + errorCode + " for: " + source;
        // Every other error code leaves lastHtml as it was.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = source;
                break;
            default:
                break;
        }
    }
}
