/*
 * Turns a loaded file's tags into Radio20178's track info dialog: it clears the pending item and
 * task, fills the title and description from the item and artist, album and year from the tags,
 * then swaps progress dialog 3 for dialog 2.
 */
package com.mivorio.dev130378.app241568;

/**
 * Shows the tags of a file in Radio20178's track info dialog in place of progress dialog 3.
 */
final class InfoLoadCallback
implements TrackInfoListener {
    final Radio20178 radio;
    final AudioItem item;

    InfoLoadCallback(Radio20178 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with the three tag fields empty.
        this.radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        this.radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        this.radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
