/*
 * Runnable that removes dialog 3 from Radio72157 and clears earlier track info and loading flags.
 * It fills in the title and image from the item, blanks artist, album, year and shoutcast, resets
 * the view and opens dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev130378.app241568;

final class ResetTrackInfoRunnable implements Runnable {

	final Radio72157 radio;
	final AudioItem item;

	ResetTrackInfoRunnable(Radio72157 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {

		this.radio.removeDialog(3);
		this.radio.clearTrackInfo();
		this.radio.resetLoadingFlags();
		this.radio.trackInfoTitle = this.item.getTitle();
		// Fields the item does not supply are stored as empty strings rather than null.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoImage = this.item.getImageUrl();
		this.radio.resetTrackInfoView();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
