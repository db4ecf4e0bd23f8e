/*
 * Forwards playback events for one item to the activity. Stream metadata goes to postTrackInfo
 * together with that item. An error with code -1 or -3 stores the failing url in lastHtml.
 */
package com.mivorio.dev130378.app241568;

final class TrackPlaybackCallback160 implements PlaybackCallback {
    final Radio72160 radio;
    final AudioItem item;

    TrackPlaybackCallback160(Radio72160 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
        String message = "onError: " + code + " for: " + url;
        // Both codes share one case. Any other code matches nothing and leaves lastHtml unchanged.
        switch (code) {
            case -3:
            case -1:
                radio.lastHtml = url;
              break;
        }
    }
}
