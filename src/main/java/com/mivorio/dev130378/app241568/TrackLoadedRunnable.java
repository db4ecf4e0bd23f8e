/*
 * Opens track info for one item on Radio20175. It clears gettingTrackInfo and trackInfoTask
 * directly, takes title and description from the item with the other fields blank, and sets the
 * scroll offset to 0. It then marks info as shown and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackLoadedRunnable implements Runnable {
    final Radio20175 radio;
    final AudioItem item;

    TrackLoadedRunnable(final Radio20175 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.gettingTrackInfo = null;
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
