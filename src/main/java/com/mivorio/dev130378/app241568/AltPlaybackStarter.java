/*
 * Runnable that closes dialog 3, applies the item and its metadata to the Radio20175 track info,
 * resets the scroll to the top and opens dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class AltPlaybackStarter implements Runnable {

	final Radio20175 radio;
	final AudioItem item;
	final StreamMetadata result;

	AltPlaybackStarter(Radio20175 activity,
			AudioItem audioItem, StreamMetadata metadata) {
		radio = activity;
		item = audioItem;
		result = metadata;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.applyTrackInfo(item, result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
