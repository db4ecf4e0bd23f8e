/*
 * Acts as the playback callback for one item. Metadata goes to radio.loadTrackInfo with that item.
 * An error with code -1 or -3 stores its source string in lastBadHtml, and any other code is
 * ignored.
 */
package com.mivorio.dev130378.app241568;

final class TrackLoadHandlerB
        implements PlaybackCallback
{
    final Radio72156 radio;
    final AudioItem item;

    TrackLoadHandlerB(Radio72156 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        radio.loadTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + source;
        switch (errorCode) {
            default:
                return;
            case -3:
            case -1:
                break;
        }
        radio.lastBadHtml = source;
    }
}
