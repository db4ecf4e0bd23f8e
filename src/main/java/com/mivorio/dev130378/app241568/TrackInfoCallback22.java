/*
 * Takes a track info lookup result for one item. It drops dialog 3 and pendingItem, fills
 * Radio20184's info fields, clears the task and opens dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoCallback22 implements TrackInfoListener {
    final Radio20184 radio;
    final AudioItem item;

    TrackInfoCallback22(Radio20184 radio20184, AudioItem audioItem) {
        this.radio = radio20184;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev130378.app241568.TrackInfoListener
    public final void onTrackInfo(com.mivorio.dev130378.app241568.TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // If the lookup returned null, artist, album and year become empty strings, while title
        // and description still come from the item.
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
        // Scroll resets to 0 so the dialog opens at the top of its text.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
