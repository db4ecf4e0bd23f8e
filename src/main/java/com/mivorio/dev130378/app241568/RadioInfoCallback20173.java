/*
 * Fills the radio's track info fields once the info for its item arrives, then swaps dialog 3 for
 * dialog 2. The title and description come from the item. Artist, album and year come from info,
 * or become empty strings if info is null. The shoutcast field is always cleared, and
 * trackInfoTask and pendingTrackInfoItem are nulled to mark the request done.
 */
package com.mivorio.dev130378.app241568;

final class RadioInfoCallback20173 implements TrackInfoListener {
    final Radio20173 radio;
    final AudioItem item;

    RadioInfoCallback20173(Radio20173 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The info view opens scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

}
