/*
 * Opens dialog 2 for one item with only its title and description, after closing dialog 3 and
 * clearing the in-flight item and task. Artist, album, year and shoutcast are set empty and the
 * scroll resets to 0.
 */
package com.mivorio.dev130378.app241568;

final class TrackReadyRunnable1 implements Runnable {
    final Radio20183 radio;
    final AudioItem item;

    TrackReadyRunnable1(Radio20183 radio20183, AudioItem audioItem) {
        this.radio = radio20183;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.gettingTrackInfoItem = null;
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
