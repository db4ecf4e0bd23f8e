/*
 * Playback callback bound to one item: metadata is passed to the activity's showTrackInfo together
 * with that item, and errors with code -3 or -1 record the failing key in lastHtml.
 */
package com.mivorio.dev130378.app241568;

final class Radio20185LoadListener implements PlaybackCallback {
    final AudioItem item;
    final Radio20185 radio;

    Radio20185LoadListener(Radio20185 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata info) {
        radio.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String key, int code) {
        String message = "onError: " + code + " for: " + key;
        switch (code) {
            case -3:
            case -1:
                radio.lastHtml = key;
                return;
            // Any other error code changes nothing.
            default:
                return;
        }
    }
}
