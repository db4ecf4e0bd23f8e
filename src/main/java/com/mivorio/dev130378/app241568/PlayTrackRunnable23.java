/*
 * Shows track info for an item with its stream metadata. It closes dialog 3, stores the info
 * through setTrackInfo, resets the scroll offset to 0, marks the info as shown and then opens
 * dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class PlayTrackRunnable23 implements Runnable {
    final AudioItem item;
    final Radio72164 radio;
    final StreamMetadata info;

    PlayTrackRunnable23(Radio72164 radio, AudioItem item, StreamMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.info);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
