/*
 * Handles a finished track-info lookup for one item. It closes dialog 3, fills the screen's
 * track-info fields and opens dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoCallback7 implements TrackInfoListener {
    final AudioItem item;
    final Radio72163 radio;

    TrackInfoCallback7(Radio72163 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank; title and
        // description always come from the item.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // trackInfoScrollY is the offset ScrollToBottomRunnable4 scrolls to, so setting it to 0
        // means the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);
    }
}
