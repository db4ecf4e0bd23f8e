/*
 * Carries an item and its fetched StreamMetadata to Radio20183. When run, it replaces progress
 * dialog 3 with info dialog 2, filled through applyTrackInfo.
 */
package com.mivorio.dev130378.app241568;

/**
 * Shows fetched stream metadata in Radio20183's info dialog in place of progress dialog 3.
 */
final class TrackLoadedRunnable183 implements Runnable {
    final Radio20183 radio;
    final AudioItem item;
    final StreamMetadata info;

    TrackLoadedRunnable183(Radio20183 radio20183, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio20183;
        this.item = audioItem;
        this.info = streamMetadata;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        // The fields are filled before showDialog, so the dialog reads the new metadata.
        this.radio.applyTrackInfo(this.item, this.info);
        // Resets the scroll so the dialog opens at its top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
