/*
 * Runnable that removes dialog 3 from Radio72158, stores the item and metadata as track info,
 * resets trackInfoScrollY to 0 and opens dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev130378.app241568;

final class PlayTrackRunnableB implements Runnable {
	final Radio72158 radio;
	final AudioItem item;
	final StreamMetadata callback;

	PlayTrackRunnableB(Radio72158 radio, AudioItem item,
	                   StreamMetadata callback) {
		this.radio = radio;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(item, callback);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
