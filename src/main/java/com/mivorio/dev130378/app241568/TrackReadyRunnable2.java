/*
 * Closes dialog 3, clears pendingItem and the task, and opens dialog 2 at scroll 0 showing the
 * item's title and description. Artist, album, year and shoutcast are blank.
 */
package com.mivorio.dev130378.app241568;

final class TrackReadyRunnable2 implements Runnable {
    final Radio20184 radio;
    final AudioItem item;

    TrackReadyRunnable2(Radio20184 radio20184, AudioItem audioItem) {
        this.radio = radio20184;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTask = null;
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
