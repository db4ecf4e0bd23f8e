/*
 * Runnable that removes dialog 3 from Radio72157, finishes loading track info from an item and its
 * stream metadata, resets the info view, sets showingTrackInfo and opens dialog 2. The item's key
 * then becomes the track title.
 */
package com.mivorio.dev130378.app241568;

final class PlayTrackRunnable5 implements Runnable {
	final Radio72157 radio;
	final AudioItem item;
	final StreamMetadata callback;

	PlayTrackRunnable5(Radio72157 radio, AudioItem item, StreamMetadata callback) {
		this.radio = radio;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public void run() {

		this.radio.removeDialog(3);
		this.radio.finishTrackInfoLoad(this.item, this.callback);
		this.radio.resetTrackInfoView();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		this.radio.setTrackTitle(this.item.getKey());
	}
}
