/*
 * Playback callback bound to one AudioItem on Radio72157. Metadata is forwarded to postTrackInfo
 * together with that item, and error codes -1 and -3 record the failing url in lastBad7Html.
 */
package com.mivorio.dev130378.app241568;

final class PlaybackErrorListener implements PlaybackCallback {
    final Radio72157 radio;
    final AudioItem item;

    PlaybackErrorListener(Radio72157 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata info) {
        this.radio.postTrackInfo(this.item, info);
    }

    public final void onError(String url, int what) {
        new StringBuilder("onError: ").append(what).append(" for: ").append(url);
        // Example: onError(url, -3) stores url, while onError(url, 5) or any code other than -1
        // and -3 leaves lastBad7Html unchanged.
        switch(what) {
            case -3:
            case -1:
                this.radio.lastBad7Html = url;
                break;
            default:
                break;
        }

    }
}
