/*
 * Handles a track info lookup result for one item. It closes dialog 3, clears the in-flight item
 * and task, fills Radio20183's info fields and opens dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoCallback1 implements TrackInfoListener {
    final Radio20183 radio;
    final AudioItem item;

    TrackInfoCallback1(Radio20183 radio20183, AudioItem audioItem) {
        this.radio = radio20183;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev130378.app241568.TrackInfoListener
    public final void onTrackInfo(com.mivorio.dev130378.app241568.TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.gettingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year empty and title and
        // description taken from the item.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Shoutcast text is blanked on every result, so a value from an earlier show does not
        // carry over.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The dialog opens at the top of its text.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
