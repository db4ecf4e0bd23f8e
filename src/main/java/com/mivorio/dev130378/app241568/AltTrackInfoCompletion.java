/*
 * Handles a finished track-info lookup for one AudioItem: removes dialog 3, fills Radio72159's
 * fields from the TrackInfo and the item, resets the scroll offset, clears the task and shows
 * dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class AltTrackInfoCompletion implements TrackInfoListener {

    final Radio72159 radio;
    final AudioItem item;

    AltTrackInfoCompletion(Radio72159 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog: artist, album and year become empty strings, while
        // title and description still come from the item.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
		radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
	   radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
