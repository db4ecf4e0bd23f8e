package com.mivorio.dev130378.app241568;

/**
 * Takes a live stream's status for Radio20180's track info dialog.
 */
final class MetadataCallback2
implements PlaybackCallback {
    final Radio20180 radio;
    final AudioItem item;

    MetadataCallback2(Radio20180 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onError(String string, int n) {
        // A stream whose status page can't be read is not asked again.
        if (n == -3 || n == -1) {
            this.radio.lastBadHtml = string;
        }
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        // Reached after an error too, with StreamMetadata.empty().
        this.radio.showTrackInfo(this.item, streamMetadata);
    }
}
