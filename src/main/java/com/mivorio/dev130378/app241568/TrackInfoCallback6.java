/*
 * Receives the result of a track info lookup for one AudioItem and shows it in Radio72161's dialog
 * 2 in place of dialog 3. It clears gettingTrackInfo and currentTask so the cancel listener no
 * longer acts.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoCallback6 implements TrackInfoListener {
    final Radio72161 radio;
    final AudioItem item;

    TrackInfoCallback6(Radio72161 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        radio.removeDialog(3);
        radio.gettingTrackInfo = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty; title and description always come
        // from the item.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Cleared before dialog 2 opens, so StopLoadCancelListener finds no task if a cancel still
        // arrives.
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
