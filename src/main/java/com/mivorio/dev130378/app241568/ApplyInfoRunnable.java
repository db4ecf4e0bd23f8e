package com.mivorio.dev130378.app241568;

/**
 * Shows fetched stream metadata in Radio20178's track info dialog in place of progress dialog 3.
 */
final class ApplyInfoRunnable
implements Runnable {
    final Radio20178 radio;
    final AudioItem item;
    final StreamMetadata info;

    ApplyInfoRunnable(Radio20178 radio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio;
        this.item = audioItem;
        this.info = streamMetadata;
    }

    @Override
    public final void run() {
        // Removed, not just dismissed, so the next fetch builds a fresh progress dialog.
        this.radio.removeDialog(3);
        this.radio.setStreamTrackInfo(this.item, this.info);
        // A new track's info starts scrolled to the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
