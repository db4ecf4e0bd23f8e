/*
 * Shows dialog 2 for an item using only its title and description: removes dialog 3, clears the
 * pending item and task, blanks artist, album, year and Shoutcast, and resets the scroll offset
 * before showing.
 */
package com.mivorio.dev130378.app241568;

final class AltShowTrackInfoTask implements Runnable {
    final Radio72159 radio;
    final AudioItem item;

    AltShowTrackInfoTask(Radio72159 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
		radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Empty strings replace any values left over from a previously shown item.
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
