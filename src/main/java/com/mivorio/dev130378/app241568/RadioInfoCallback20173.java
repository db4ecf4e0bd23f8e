package com.mivorio.dev130378.app241568;

/**
 * Fills the activity's track info fields for one item, then shows the info dialog.
 */
final class RadioInfoCallback20173 implements TrackInfoListener {
    final Radio20173 radio;
    final AudioItem item;

    RadioInfoCallback20173(Radio20173 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        // The progress dialog (id 3) is closed before the info dialog (id 2) opens.
        radio.removeDialog(3);
        radio.clearTrackInfo();
        this.radio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with empty artist, album and year.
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
        radio.trackInfoExtra = item.getExtraInfo();
        // The text is built only after every field is set, so it must stay after those
        // assignments.
        radio.makeTrackInfo();
        radio.showingTrackInfo = true;
        radio.clearShowTrackInfo();
        radio.showDialog(2);
    }

}
