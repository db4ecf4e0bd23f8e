/*
 * Shows track info for one item without fetched metadata: it closes dialog 3, clears the pending
 * fetch and opens dialog 2 with the item's title and description.
 */
package com.mivorio.dev130378.app241568;

final class ShowTrackRunnable
implements Runnable {
    final Radio20179 radio;
    final AudioItem item;

    ShowTrackRunnable(Radio20179 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.fetchTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Fields with no data are set to empty strings, so values from an earlier item are not
        // shown.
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
