/*
 * Removes dialog 3, fills the activity's track info fields from the item and its stream metadata
 * through fillTrackInfo, then reopens dialog 2 scrolled to the top.
 */
package com.mivorio.dev130378.app241568;

final class Radio20185PlayRunnable implements Runnable {
    final StreamMetadata track;
    final AudioItem item;
    final Radio20185 radio;

    Radio20185PlayRunnable(Radio20185 activity, AudioItem audioItem, StreamMetadata previewInfo) {
        radio = activity;
        item = audioItem;
        track = previewInfo;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio20185.fillTrackInfo(radio, item, track);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
