/*
 * Handles playback events for one item. Metadata is passed with the item to
 * Radio20184.loadMetadata, and status -1 or -3 saves the URL in lastBadHtml.
 */
package com.mivorio.dev130378.app241568;

final class TrackEventListener2 implements PlaybackCallback {
    final Radio20184 radio;
    final AudioItem item;

    TrackEventListener2(Radio20184 radio20184, AudioItem audioItem) {
        this.radio = radio20184;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev130378.app241568.PlaybackCallback
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.radio.loadMetadata(this.item, streamMetadata);
    }

    @Override // com.mivorio.dev130378.app241568.PlaybackCallback
    public final void onError(String url, int statusCode) {
        String message = "onError: " + statusCode + " for: " + url;
        // Any code other than -3 or -1 leaves lastBadHtml unchanged; for example, a 500 simply
        // returns.
        switch (statusCode) {
            case -3:
            case -1:
                this.radio.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}
