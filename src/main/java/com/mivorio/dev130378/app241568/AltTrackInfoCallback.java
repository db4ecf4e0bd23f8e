/*
 * Receives looked-up track info for one item and swaps dialog 3 for the Radio20175 track-info
 * dialog 2. Title and description come from the item. Artist, album and year come from the result,
 * or become empty strings when it is null. gettingTrackInfo and trackInfoTask are cleared so no
 * lookup stays marked as running, and the scroll resets to the top.
 */
package com.mivorio.dev130378.app241568;

final class AltTrackInfoCallback implements TrackInfoListener {

	final Radio20175 radio;
	final AudioItem item;

	AltTrackInfoCallback(Radio20175 activity,
			AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		radio.trackInfoTitle = item.getTitle();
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
