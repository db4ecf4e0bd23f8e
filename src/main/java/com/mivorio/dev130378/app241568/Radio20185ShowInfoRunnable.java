/*
 * Opens the track info dialog without fetched details. It clears the pending item and task,
 * removes dialog 3, takes title and description from the item, blanks the artist, album, year and
 * shoutcast fields, and shows dialog 2 at the top.
 */
package com.mivorio.dev130378.app241568;

final class Radio20185ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio20185 radio;

    Radio20185ShowInfoRunnable(Radio20185 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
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
