/*
 * Opens the track info dialog without fetched details. It clears the pending item and current
 * task, removes dialog 3, takes title and description from the item, blanks the other fields, and
 * shows dialog 2 at the top.
 */
package com.mivorio.dev130378.app241568;

final class Radio72153ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio72153 radio;

    Radio72153ShowInfoRunnable(Radio72153 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
