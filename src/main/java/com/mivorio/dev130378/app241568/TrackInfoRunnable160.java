/*
 * Closes dialog 3, lets setTrackInfo fill the fields from the item and its stream metadata, then
 * resets the saved scroll to the top and opens dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoRunnable160 implements Runnable {
    final Radio72160 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    TrackInfoRunnable160(Radio72160 radio, AudioItem item, StreamMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, metadata);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
