package com.mivorio.dev130378.app241568;

/**
 * Shows dialog 2 with only title and details, with no lookup result.
 */
final class ShowTrackInfoTask implements Runnable {
    final Radio72158 radio;
    final AudioItem item;

    ShowTrackInfoTask(Radio72158 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio72158.clearTrackInfo(radio);
		// The load state is reset before the fields are filled, unlike the lookup path which
		// resets afterward.
		Radio72158.resetTrackInfoLoad(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetails = item.getDetails();
		Radio72158.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
