package com.mivorio.dev130378.app241568;

/**
 * Runnable that replaces the loading dialog (id 3) with the track info dialog (id 2) for a stream
 * item once its metadata is known.
 */
final class PlayTrackRunnable23 implements Runnable {
    final AudioItem item;
    final Radio72164 radio;
    final StreamMetadata info;

    PlayTrackRunnable23(Radio72164 radio, AudioItem item, StreamMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio72164.postTrackInfo(this.radio, this.item, this.info);
        Radio72164.updateNowPlaying(this.radio);
        // The flag must be set before showDialog(2) so the dialog is built in the track-info
        // state.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio72164.setTrackTitle(this.radio, this.item.getId());
    }
}
