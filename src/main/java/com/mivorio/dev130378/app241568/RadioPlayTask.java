/*
 * Shows dialog 2 with only the item's title and description after removing dialog 3. Artist,
 * album, year and trackInfoShoutcast are blanked, and the pending item and info task are dropped.
 */
package com.mivorio.dev130378.app241568;

final class RadioPlayTask implements Runnable {
	final Radio72166 radio;
	final AudioItem item;

	RadioPlayTask(final Radio72166 caller, final AudioItem audioItem) {
		this.radio = caller;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.infoTask = null;
		radio.trackInfoTitle = this.item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = this.item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
