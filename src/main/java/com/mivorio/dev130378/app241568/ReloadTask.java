/*
 * Runnable that closes dialog 3, clears the pending item and the lookup task, and opens the
 * Radio20174 track-info dialog 2 for the item. Only the title and description are filled; artist,
 * album, year and Shoutcast are left empty, and the scroll resets to the top.
 */
package com.mivorio.dev130378.app241568;

final class ReloadTask implements Runnable {
	final Radio20174 radio;
	final AudioItem item;

	ReloadTask(Radio20174 activity,
			AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
