/*
 * Playback callback tied to one radio screen and one item. Metadata is handed to the radio for
 * that item, and error codes -3 and -1 store the message in radio.lastBadMetadata.
 */
package com.mivorio.dev130378.app241568;

final class AudioListener implements PlaybackCallback {
    final Radio20176 radio;
    final AudioItem item;

    AudioListener(final Radio20176 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Radio20176.deliverTrackMetadata(this.radio, this.item, metadata);
    }

    @Override
    public final void onError(String message, int code) {
        new StringBuilder("onError: ").append(code).append(" for: ").append(message);
        // Any other code is ignored, so lastBadMetadata keeps its previous value.
        switch (code) {
            case -3:
            case -1:
                this.radio.lastBadMetadata = message;
                return;
            default:
                return;
        }
    }
}
