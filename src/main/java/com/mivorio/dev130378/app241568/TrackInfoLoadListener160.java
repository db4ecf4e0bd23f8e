/*
 * Receives loaded track info for an item and fills the activity's track-info fields, then opens
 * dialog 2 in place of dialog 3. Title and description always come from the item. Artist, album
 * and year come from the result, or are empty strings when it is null. Shoutcast text is always
 * emptied and the saved scroll resets to 0. The load task is cleared just before the dialog opens.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoLoadListener160 implements TrackInfoListener {
    final Radio72160 radio;
    final AudioItem item;

    TrackInfoLoadListener160(Radio72160 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, just with blank artist, album and year.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadTask = null;
        radio.showDialog(2);
    }
}
