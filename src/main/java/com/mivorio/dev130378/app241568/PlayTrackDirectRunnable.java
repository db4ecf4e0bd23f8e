package com.mivorio.dev130378.app241568;

/**
 * Runs on the ui thread to show the track info dialog with the item's own details.
 */
final class PlayTrackDirectRunnable implements Runnable {

    // Parent activity reference
    private final Radio72165 radio;
    // The AudioItem whose info is shown
    private final AudioItem item;

    PlayTrackDirectRunnable(Radio72165 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Removes load dialog
        radio.removeDialog(3);

        // Resets info task state
        Radio72165.resetInfoTask(radio);

        // Clears all text fields in track info dialog
        Radio72165.clearTrackInfoViews(radio);

        // Only the title and extra come from the item; every other field is blanked, so details
        // from an earlier track never show.
        radio.trackInfoTitle = item.c();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.d();

        // The dialog is prepared after all fields are set, so it reads the new values.
        Radio72165.prepareTrackInfoDialog(radio);
        // The flag is set before showing, so the dialog's click and cancel listeners can clear it.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
