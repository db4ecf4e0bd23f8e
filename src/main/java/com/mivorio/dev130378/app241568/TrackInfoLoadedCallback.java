/*
 * Receives loaded track info for one item on Radio72157. It removes dialog 3 and clears old info,
 * then takes the title and image from the item and artist, album and year from the result. Finally
 * it resets the view and loading flags and opens dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoLoadedCallback implements TrackInfoListener {
	final Radio72157 radio;
	final AudioItem item;


	TrackInfoLoadedCallback(Radio72157 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfo) {
		this.radio.removeDialog(3);
		this.radio.clearTrackInfo();
		this.radio.trackInfoTitle = this.item.getTitle();
		// A null result still opens the dialog, with artist, album and year as empty strings and
		// only title and image filled.
		if(trackInfo != null) {
			this.radio.trackInfoArtist = trackInfo.getArtist();
			this.radio.trackInfoAlbum = trackInfo.getAlbum();
			this.radio.trackInfoYear = trackInfo.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}

		// The shoutcast field is always blanked here, whatever trackInfo holds.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoImage = this.item.getImageUrl();
		this.radio.resetTrackInfoView();
		this.radio.showingTrackInfo = true;
		this.radio.resetLoadingFlags();
		this.radio.showDialog(2);
	}
}
