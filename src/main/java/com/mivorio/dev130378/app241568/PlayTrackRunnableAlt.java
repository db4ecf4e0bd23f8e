package com.mivorio.dev130378.app241568;

/**
 * Runs on the ui thread to load the track info from the resolved metadata
 * and open the track info dialog.
 */
final class PlayTrackRunnableAlt implements Runnable {

    private final Radio72166 radio;
    private final AudioItem item;
    private final StreamMetadata result;

    PlayTrackRunnableAlt(Radio72166 radio, AudioItem item, StreamMetadata result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        // The load dialog goes first, so it never overlaps the info dialog.
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        // The flag is set before showDialog so that the dialog listeners can clear it on close.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
