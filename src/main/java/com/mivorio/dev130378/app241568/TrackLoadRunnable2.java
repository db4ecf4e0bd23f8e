package com.mivorio.dev130378.app241568;

/**
 * Shows the track info dialog using only the item's title and image, with every other field empty.
 */
final class TrackLoadRunnable2 implements Runnable {
    final AudioItem item;
    final Radio72164 radio;

    TrackLoadRunnable2(Radio72164 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        // The task and the pending item are cleared before the fields are filled, as the other
        // info runnables do.
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
