/*
 * Runnable that closes dialog 3, stores the item and its metadata as Radio20174 track info, resets
 * the scroll to the top and opens dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class PlaybackStarter implements Runnable {

	final Radio20174 radio;
	final AudioItem item;
	final StreamMetadata result;

	PlaybackStarter(Radio20174 activity,
			AudioItem audioItem, StreamMetadata metadata) {
		radio = activity;
		item = audioItem;
		result = metadata;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(item, result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
