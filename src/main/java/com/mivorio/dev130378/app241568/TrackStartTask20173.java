package com.mivorio.dev130378.app241568;

final class TrackStartTask20173 implements Runnable {
    final Radio20173 radio;
    final AudioItem item;
    final StreamMetadata resolvedTrack;

    TrackStartTask20173(Radio20173 radio, AudioItem item, StreamMetadata resolvedTrack) {
        this.radio = radio;
        this.item = item;
        this.resolvedTrack = resolvedTrack;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed first; the service is stopped only after the info dialog has been
        // shown.
        radio.removeDialog(3);
        radio.prepareShowTrackInfo(item, resolvedTrack);
        radio.makeTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.stopAndStopService(item.getId());
    }
}
