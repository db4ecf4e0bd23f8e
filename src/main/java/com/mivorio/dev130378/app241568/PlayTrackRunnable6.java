/*
 * Fills Radio72161's track info fields from an AudioItem alone, with artist, album, year and
 * shoutcast left empty, then replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class PlayTrackRunnable6 implements Runnable {
    final Radio72161 radio;
    final AudioItem item;

    PlayTrackRunnable6(Radio72161 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Clearing currentTask and gettingTrackInfo means a later cancel through
        // StopLoadCancelListener finds no task and does nothing.
        radio.removeDialog(3);
        radio.gettingTrackInfo = null;
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
