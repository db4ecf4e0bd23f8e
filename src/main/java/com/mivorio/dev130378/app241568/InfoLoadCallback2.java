package com.mivorio.dev130378.app241568;

/**
 * Handles a loaded track info: fills the track info fields and shows the dialog.
 */
final class InfoLoadCallback2 implements TrackInfoListener {

    final Radio72165 radio;
    // Audio item for which info is being loaded
    final AudioItem item;

    InfoLoadCallback2(Radio72165 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Removes load dialog
        radio.removeDialog(3);

        // Resets info task state
        Radio72165.resetInfoTask(radio);

        radio.trackInfoTitle = item.c();

        // Sets track info metadata from track info object, or blanks without one
        if (info != null) {
            radio.trackInfoArtist = info.c();
            radio.trackInfoAlbum = info.d();
            radio.trackInfoYear = info.e();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.d();

        Radio72165.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        // The views are cleared after the fields are set, before showDialog rebinds them from
        // those fields.
        Radio72165.clearTrackInfoViews(radio);
        radio.showDialog(2);
    }
}
