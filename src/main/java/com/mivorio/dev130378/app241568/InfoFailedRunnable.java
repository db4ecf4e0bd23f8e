package com.mivorio.dev130378.app241568;

/**
 * Shows Radio20178's track info dialog with only the item's title and description, when its file
 * can't be opened.
 */
final class InfoFailedRunnable
implements Runnable {
    final Radio20178 radio;
    final AudioItem item;

    InfoFailedRunnable(Radio20178 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // The progress dialog goes before dialog 2 is shown.
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        // Both cleared, so another track info request can start.
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        // Blanked, so no values from the previously shown item stay in the dialog.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        // Set before showDialog, so the flag is true when the dialog opens.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
