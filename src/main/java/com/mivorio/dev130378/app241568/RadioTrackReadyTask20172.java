/*
 * Shows dialog 2 for an item without loaded info. It removes dialog 3 and clears the pending item
 * and task, then takes the title and description from the item. Artist, album, year and shoutcast
 * are blanked, and the scroll position is reset to the top.
 */
package com.mivorio.dev130378.app241568;

final class RadioTrackReadyTask20172 implements Runnable {
    final Radio20172 radio;
    final AudioItem item;

    RadioTrackReadyTask20172(Radio20172 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.itemAwaitingInfo = null;
        this.radio.infoLoadTask = null;
        this.radio.trackInfoTitle = item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();
        // Dialog 2 builds its text from these fields when it is prepared, so all are set before showDialog(2).
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
