/*
 * Passes stream metadata for its item to radio.showTrackInfo. On error code -1 or -3 it records
 * the requested URL in radio.lastMetadata; any other code changes nothing.
 */
package com.mivorio.dev130378.app241568;

/** This class handles the result once tags have been loaded
 *
 */
final class RadioTrackListener20172 implements PlaybackCallback {
    final Radio20172 radio;
    final AudioItem item;

    RadioTrackListener20172(Radio20172 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
	public final void onMetadata(final StreamMetadata stream) {
        radio.showTrackInfo(item, stream);
    }

    @Override
    public final void onError(String requestedUrl, int errorCode) {
        String message = "onError: " + errorCode + " for: " + requestedUrl;
        switch(errorCode) {
            case -3:
            case -1:
                radio.lastMetadata = requestedUrl;
                break;

            default:
                break;
        }

    }
}
