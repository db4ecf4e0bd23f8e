/*
 * Receives fetched track info for one item. It removes dialog 3, fills the radio's trackInfo
 * fields from the item and the info, resets the scroll, drops the finished task and shows dialog
 * 2.
 */
package com.mivorio.dev130378.app241568;

final class RadioInfoCallback implements TrackInfoListener {
	final Radio72166 radio;
	final AudioItem item;

	RadioInfoCallback(final Radio72166 caller, final AudioItem audioItem) {
		this.radio = caller;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = this.item.getTitle();
		// A null info gives empty artist, album and year strings rather than nulls.
		if(info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = this.item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
