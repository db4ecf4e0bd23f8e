/*
 * Receives playback callbacks for one Radio20179 item and forwards stream metadata for that item
 * to postTrackInfo.
 */
package com.mivorio.dev130378.app241568;

final class PlaybackListener2
implements PlaybackCallback {
    final Radio20179 radio;
    final AudioItem item;

    PlaybackListener2(Radio20179 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onError(String string, int n) {
        // Only codes -3 and -1 keep the message, in lastBadHtml; every other code is ignored.
        switch (n) {
            case -3: 
            case -1: {
                this.radio.lastBadHtml = string;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.radio.postTrackInfo(this.item, streamMetadata);
    }
}
