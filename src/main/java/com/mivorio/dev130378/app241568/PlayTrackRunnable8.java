package com.mivorio.dev130378.app241568;

/**
 * Runs on the ui thread to load the track info from the resolved metadata
 * and open the track info dialog.
 */
final class PlayTrackRunnable8 implements Runnable {

    private final Radio72165 radio;
    private final AudioItem item;
    private final StreamMetadata result;

    PlayTrackRunnable8(Radio72165 radio, AudioItem item, StreamMetadata result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override public void run() {
        // The load dialog is removed before the info dialog opens, so the two are never shown
        // together.
        radio.removeDialog(3);
        Radio72165.loadTrackInfo(radio, item, result);
        Radio72165.prepareTrackInfoDialog(radio);
        // The flag is set before showDialog so that the dialog listeners can later clear it.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The title is set after showDialog, once the dialog exists.
        Radio72165.setTrackTitle(radio, item.b());
    }
}
