/*
 * Receives fetched track info for one item, removes dialog 3 and clears the pending item and task.
 * It copies title and description from the item and artist, album and year from the result, then
 * shows dialog 2 scrolled to the top.
 */
package com.mivorio.dev130378.app241568;

final class Radio20185InfoCallback implements TrackInfoListener {
    final AudioItem item;
    final Radio20185 radio;

    Radio20185InfoCallback(Radio20185 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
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
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
