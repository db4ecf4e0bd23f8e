/*
 * Handles track info loaded for one item: it removes dialog 3, marks the load finished and fills
 * the radio's track info fields, then shows dialog 2. The title and description always come from
 * the item. Artist, album and year come from info, or are empty strings when info is null. The
 * shoutcast text is always blanked and the scroll reset.
 */
package com.mivorio.dev130378.app241568;

final class RadioInfoCallback20172 implements TrackInfoListener {
    final Radio20172 radio;
    final AudioItem item;

    RadioInfoCallback20172(Radio20172 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.itemAwaitingInfo = null;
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoLoadTask = null;
        radio.showDialog(2);
    }

}
