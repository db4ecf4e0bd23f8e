/*
 * Closes dialog 3 and lets radio.applyTrackMetadata fill the info fields from the item and its
 * resolved metadata. It then resets the scroll, marks track info as shown and opens dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackStartTask20173 implements Runnable {
    final Radio20173 radio;
    final AudioItem item;
    final StreamMetadata resolvedTrack;

    TrackStartTask20173(Radio20173 radio, AudioItem item, StreamMetadata resolvedTrack) {
        this.radio = radio;
        this.item = item;
        this.resolvedTrack = resolvedTrack;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed before the info dialog is shown.
        radio.removeDialog(3);
        radio.applyTrackMetadata(item, resolvedTrack);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
