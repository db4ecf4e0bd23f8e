/*
 * Passes one item's stream metadata on to the radio's publishTrackInfo. For error codes -3 and -1
 * it stores the failing path in lastBadHtml, and it ignores every other code.
 */
package com.mivorio.dev130378.app241568;

final class RadioTrackLoadListener implements PlaybackCallback {
	final Radio72167 radio;
	final AudioItem item;

	RadioTrackLoadListener(final Radio72167 caller, final AudioItem audioItem) {
		this.radio = caller;
		this.item = audioItem;
	}

	@Override
	public final void onMetadata(final StreamMetadata result) {
		radio.publishTrackInfo(this.item, result);
	}

	@Override
	public final void onError(final String path, final int what) {
		String message = "onError: " + what + " for: " + path;
		switch(what) {
			case -3:
			case -1:
				radio.lastBadHtml = path;
			default:
		}
	}
}
