/*
 * Replaces Radio20180's progress dialog 3 with info dialog 2 after a failed load. It fills the
 * dialog from the item alone and blanks every tag field.
 */
package com.mivorio.dev130378.app241568;

/**
 * Shows Radio20180's track info dialog with only the item's title and description, when its file
 * can't be opened.
 */
final class TrackInfoErrorRunnable20180
implements Runnable {
    final Radio20180 radio;
    final AudioItem item;

    TrackInfoErrorRunnable20180(Radio20180 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Clearing the pending item and the loader marks the load as finished.
        this.radio.pendingItem = null;
        this.radio.trackInfoLoader = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The new dialog opens at the top, not at an earlier dialog's scroll offset.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // All fields are set before this call, so the dialog is built from the new values.
        this.radio.showDialog(2);
    }
}
