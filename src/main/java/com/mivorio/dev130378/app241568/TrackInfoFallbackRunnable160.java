/*
 * Closes dialog 3, clears the pending item and load task, and fills the track-info fields from the
 * item alone. Title and description come from the item, and artist, album, year and shoutcast are
 * blanked. It then resets the scroll to the top, marks the info as shown and opens dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoFallbackRunnable160 implements Runnable {
    final Radio72160 radio;
    final AudioItem item;

    TrackInfoFallbackRunnable160(Radio72160 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.loadTask = null;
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
