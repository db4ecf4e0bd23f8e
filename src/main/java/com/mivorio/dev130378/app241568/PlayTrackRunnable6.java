package com.mivorio.dev130378.app241568;

/**
 * Shows the track info dialog with only title and URL; the other fields stay empty.
 */
final class PlayTrackRunnable6 implements Runnable {
    final Radio72161 radio;
    final AudioItem item;

    PlayTrackRunnable6(Radio72161 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio72161.clearTrackInfo(radio);
        // Here the refresh runs before the fields are set, unlike the callback that refreshes
        // after filling them.
        Radio72161.refreshTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio72161.prepareTrackInfoView(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
