/*
 * Copies one item's track details into Radio20174's track-info fields and clears
 * pendingTrackInfoItem and trackInfoTask. It then replaces dialog 3 with dialog 2 at scroll offset
 * 0.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoCallback2 implements TrackInfoListener {

	final Radio20174 radio;
	final AudioItem item;

	TrackInfoCallback2(Radio20174 activity,
			AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info yields empty artist, album and year, while title and description still come
		// from the item.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
