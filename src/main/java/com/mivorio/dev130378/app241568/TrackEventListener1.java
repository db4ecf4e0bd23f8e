/*
 * Receives playback events for one item. Metadata goes to Radio20183.showTrackMetadata along with
 * that item, and errors with status -1 or -3 store the failing URL in lastBadHtml.
 */
package com.mivorio.dev130378.app241568;

final class TrackEventListener1 implements PlaybackCallback {
    final Radio20183 radio;
    final AudioItem item;

    TrackEventListener1(Radio20183 radio20183, AudioItem audioItem) {
        this.radio = radio20183;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev130378.app241568.PlaybackCallback
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.radio.showTrackMetadata(this.item, streamMetadata);
    }

    @Override // com.mivorio.dev130378.app241568.PlaybackCallback
    public final void onError(String url, int statusCode) {
        String message = "onError: " + statusCode + " for: " + url;
        // Only codes -3 and -1 are recorded; for example, onError(url, 404) returns without
        // changing anything.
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
