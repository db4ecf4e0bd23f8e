/*
 * Opens dialog 2 using only the item's own title and description. It first removes dialog 3 and
 * clears the pending item and task, then empties artist, album, year and shoutcast and marks track
 * info as shown.
 */
package com.mivorio.dev130378.app241568;

final class RadioTrackReadyTask20173 implements Runnable {
    final Radio20173 radio;
    final AudioItem item;

    RadioTrackReadyTask20173(Radio20173 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();
        // The info view opens scrolled to the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
