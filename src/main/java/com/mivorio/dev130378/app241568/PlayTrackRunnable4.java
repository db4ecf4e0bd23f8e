package com.mivorio.dev130378.app241568;

/**
 * Posted runnable that loads metadata for an item into the info dialog and shows it.
 */
final class PlayTrackRunnable4
        implements Runnable
{
    final Radio72156 radio;
    final AudioItem item;
    final StreamMetadata result;

    PlayTrackRunnable4(Radio72156 radio, AudioItem item, StreamMetadata result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }
        @Override
        public final void run()
        {
            // Dialog 3 is removed before dialog 2 is shown.
            radio.removeDialog(3);
            Radio72156.applyTrackInfo(radio, item, result);
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.showDialog(2);
        }
}
