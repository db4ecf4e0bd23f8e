/*
 * The listener Radio20180 gives to a tag-reading task. On delivery it closes progress dialog 3,
 * clears the pending load, fills the dialog fields from the item and its tags, and opens info
 * dialog 2.
 */
package com.mivorio.dev130378.app241568;

/**
 * Shows the tags of a file in Radio20180's track info dialog in place of progress dialog 3.
 */
final class TrackLoadCallback
implements TrackInfoListener {
    final Radio20180 radio;
    final AudioItem item;

    TrackLoadCallback(Radio20180 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoLoader = null;
        // The title always comes from the item, never from the file's tags.
        this.radio.trackInfoTitle = this.item.getTitle();
        // Only a null result gives empty strings. TrackInfo.empty() or a file without that tag
        // still yields null here, because the getters return the stored null.
        this.radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        this.radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        this.radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        // Files carry no stream status, so the Shoutcast line is blanked.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
