/*
 * Receives fetched track info for one item. It removes dialog 3, clears the pending item, fills
 * the radio's trackInfo fields from the item and the info, resets the scroll, drops trackLoadTask
 * and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class RadioInfoCallbackAlt implements TrackInfoListener {
	final Radio72167 radio;
	final AudioItem item;

	RadioInfoCallbackAlt(final Radio72167 caller, final AudioItem audioItem) {
		this.radio = caller;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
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
		radio.trackLoadTask = null;
		radio.showDialog(2);
	}
}
