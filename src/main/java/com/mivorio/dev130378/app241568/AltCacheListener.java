/*
 * Playback callback tied to one audio item: stream metadata goes to the Radio20175 activity's
 * track-info display for that item, and certain error codes record the failing source.
 */
package com.mivorio.dev130378.app241568;

final class AltCacheListener implements PlaybackCallback {
	
	final Radio20175 radio;
	final AudioItem item;

	AltCacheListener(Radio20175 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String source, int errorCode) {
		new StringBuilder("onError: ").append(errorCode).append(" for: ")
				.append(source).toString();
		// Only codes -1 and -3 store the source in lastHtml; any other code changes nothing.
		switch (errorCode) {
		case -3:
		case -1:
			radio.lastHtml = source;
			break;
		default:
			break;
		}
	}
}
