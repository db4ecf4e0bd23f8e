/*
 * Handles a finished track info lookup for one Radio20179 item. It closes dialog 3, fills the info
 * fields from the result and the item, and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackResultCallback
implements TrackInfoListener {
    final Radio20179 radio;
    final AudioItem item;

    TrackResultCallback(Radio20179 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings, so dialog 2 still opens
        // with the title and description.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // fetchTask is cleared before showDialog, so a later cancel listener finds no task to
        // stop.
        this.radio.fetchTask = null;
        this.radio.showDialog(2);
    }
}
