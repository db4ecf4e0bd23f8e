/*
 * Runs with one item and its stream metadata. It removes dialog 3, lets fillTrackInfo set the info
 * fields, scrolls back to the top and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class RadioPlayRunnable implements Runnable {
	final Radio72167 radio;
	final AudioItem item;
	final StreamMetadata result;

	RadioPlayRunnable(final Radio72167 caller, final AudioItem audioItem,
			final StreamMetadata audioInfo) {
		this.radio = caller;
		this.item = audioItem;
		this.result = audioInfo;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.fillTrackInfo(this.item, this.result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
