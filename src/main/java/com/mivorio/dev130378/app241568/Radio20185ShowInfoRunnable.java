package com.mivorio.dev130378.app241568;

/**
 * Shows dialog 2 with only the item title and image. All the other info fields are cleared to
 * empty strings.
 */
final class Radio20185ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio20185 radio;

    Radio20185ShowInfoRunnable(Radio20185 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio20185.clearTrackInfo(radio);
        // The state is reset before the fields are assigned, so old values do not leak into the
        // dialog.
        Radio20185.resetInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImageUrl();
        Radio20185.updateNowPlaying(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
