/*
 * Replaces Radio72162's dialog 3 with dialog 2 after the static showTrackInfo has been applied to
 * the item and its stream metadata.
 */
package com.mivorio.dev130378.app241568;

/**
 * Runnable pre zobrazenie track info.
 */
final class ShowTrackRunnable3 implements Runnable {
    final Radio72162 radio;
    final AudioItem item;
    final StreamMetadata info;

    ShowTrackRunnable3(Radio72162 radio, AudioItem item, StreamMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio72162.showTrackInfo(radio, item, info);
        // Reset after showTrackInfo, so any offset that call left behind is overwritten with 0.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
