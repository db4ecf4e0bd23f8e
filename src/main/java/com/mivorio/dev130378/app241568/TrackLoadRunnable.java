/*
 * Opens dialog 2 from the item alone. It closes dialog 3, clears the pending item and the loader,
 * blanks artist, album, year and shoutcast, takes title and description from the item and resets
 * the scroll offset to 0.
 */
package com.mivorio.dev130378.app241568;

final class TrackLoadRunnable implements Runnable {
    final AudioItem item;
    final Radio72163 radio;

    TrackLoadRunnable(Radio72163 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoLoader = null;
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
