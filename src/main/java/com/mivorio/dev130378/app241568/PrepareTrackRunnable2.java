/*
 * Removes dialog 3, fills the track info fields from the item and its stream metadata, resets the
 * scroll to the top, marks the info as showing, then shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class PrepareTrackRunnable2 implements Runnable {

    private final Radio72168 activity;
    private final AudioItem item;
    private final StreamMetadata info;

    PrepareTrackRunnable2(Radio72168 activity, AudioItem item, StreamMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.applyTrackInfo(item, info);

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
