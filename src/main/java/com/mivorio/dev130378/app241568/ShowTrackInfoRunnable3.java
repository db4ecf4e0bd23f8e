package com.mivorio.dev130378.app241568;

final class ShowTrackInfoRunnable3 implements Runnable {

    private final Radio72168 radio;
    private final AudioItem item;

    ShowTrackInfoRunnable3(Radio72168 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // Unlike TrackInfoListener2, the task is cleared before the fields are set, then dialog 2
        // opens with title and description only.
        radio.pendingTask = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
