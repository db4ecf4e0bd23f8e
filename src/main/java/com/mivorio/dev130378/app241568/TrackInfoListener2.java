/*
 * Receives fetched track info for one item and opens dialog 2. It removes dialog 3, clears the
 * pending item and task, and fills the title and description from the item.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoListener2 implements TrackInfoListener {

    private final Radio72168 radio;
    private final AudioItem item;

    TrackInfoListener2(Radio72168 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();

        // A null result leaves artist, album and year empty, so dialog 2 still opens with the
        // title and description.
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
