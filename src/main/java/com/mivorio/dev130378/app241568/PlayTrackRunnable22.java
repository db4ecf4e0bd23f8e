package com.mivorio.dev130378.app241568;

final class PlayTrackRunnable22
implements Runnable {
    final Radio20180 radio;
    final AudioItem item;
    final StreamMetadata track;

    PlayTrackRunnable22(Radio20180 radio20180, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio20180;
        this.item = audioItem;
        this.track = streamMetadata;
    }

    @Override
    public final void run() {
        // Swaps dialog 3 for dialog 2. The fields are filled and the view reset before the flag is
        // set and the dialog shown.
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.track);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
