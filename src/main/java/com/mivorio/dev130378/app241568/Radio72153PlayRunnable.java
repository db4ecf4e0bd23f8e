/*
 * Removes dialog 3, fills the activity's track info fields from the item and its stream metadata
 * through applyTrackInfo, then reopens dialog 2 with scrollY reset to the top.
 */
package com.mivorio.dev130378.app241568;

final class Radio72153PlayRunnable implements Runnable {
    final StreamMetadata track;
    final AudioItem item;
    final Radio72153 radio;

    Radio72153PlayRunnable(Radio72153 activity, AudioItem audioItem, StreamMetadata previewInfo) {
        radio = activity;
        item = audioItem;
        track = previewInfo;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, track);
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
