/*
 * Displays track info for one item on the radio screen. It removes dialog 3, shows the given
 * metadata, binds the track-info views, sets showingTrackInfo and shows dialog 2. Only after that
 * does it refresh metadata for the item's key.
 */
package com.mivorio.dev130378.app241568;

final class RadioPlayTrackRunnable implements Runnable {
    final Radio20177 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    RadioPlayTrackRunnable(final Radio20177 radio, final AudioItem item, final StreamMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio20177.showTrackMetadata(this.radio, this.item, this.metadata);
        Radio20177.bindTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio20177.refreshMetadata(this.radio, this.item.getKey());
    }
}
