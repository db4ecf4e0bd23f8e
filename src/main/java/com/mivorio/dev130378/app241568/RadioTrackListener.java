/*
 * Passes one item's stream metadata on to the radio's showTrackInfo. For error codes -3 and -1 it
 * stores the failing path in lastFetchedHtml, and it ignores every other code.
 */
package com.mivorio.dev130378.app241568;

final class RadioTrackListener implements PlaybackCallback {
	final Radio72166 radio;
	final AudioItem item;

	RadioTrackListener(final Radio72166 caller, final AudioItem audioItem) {
		this.radio = caller;
		this.item = audioItem;
	}

	@Override
	public final void onMetadata(final StreamMetadata result) {
		radio.showTrackInfo(item, result);
	}

	@Override
	public final void onError(final String path, final int what) {
		String message = "onError: " + what + " for: " + path;
		switch(what) {
			case -3:
			case -1:
				radio.lastFetchedHtml = path;
			default:
		}
	}
}
