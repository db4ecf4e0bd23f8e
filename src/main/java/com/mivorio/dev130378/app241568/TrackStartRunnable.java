package com.mivorio.dev130378.app241568;

final class TrackStartRunnable implements Runnable {
    final Radio20184 radio;
    final StreamMetadata request;
    final AudioItem item;

    TrackStartRunnable(Radio20184 radio20184, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio20184;
        this.item = audioItem;
        this.request = streamMetadata;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Closes dialog 3, fills the info fields, then opens the info dialog at its top.
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.request);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
