/*
 * Shows track info for one item on the radio screen. It removes dialog 3, loads the given
 * metadata, resets the saved track-info scroll, raises showingTrackInfo and shows dialog 2. Only
 * then does it ask for newer metadata for the item's URI.
 */
package com.mivorio.dev130378.app241568;

final class PlayTrackRunnable2 implements Runnable {
    final Radio20176 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    PlayTrackRunnable2(final Radio20176 radio, final AudioItem item, final StreamMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio20176.applyTrackMetadata(this.radio, this.item, this.metadata);
        Radio20176.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio20176.checkNewMetadata(this.radio, this.item.getUri());
    }
}
