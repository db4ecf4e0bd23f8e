/*
 * Replaces dialog 3 with dialog 2: fillTrackInfo copies the item and metadata into Radio72159's
 * fields, then the scroll offset is reset and the showing flag set before the dialog opens.
 */
package com.mivorio.dev130378.app241568;

/**
 * Shows dialog 2 with fetched stream metadata.
 */
final class PlayItemRunnable implements Runnable {
    final Radio72159 radio;
    final AudioItem item;
	final StreamMetadata result;

    PlayItemRunnable(Radio72159 radio, AudioItem item, StreamMetadata result) {
        this.radio = radio;
        this.item = item;
		this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
		radio.fillTrackInfo(item, result);
		// Reset to 0 so an offset saved for an earlier item is not reused.
		radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
