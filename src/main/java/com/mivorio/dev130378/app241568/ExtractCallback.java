/*
 * Receives track details for one item and copies them into the activity's track-info fields. It
 * clears pendingItem and pendingTask, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class ExtractCallback implements TrackInfoListener
{
	final Radio20170 radio;
	final AudioItem item;

	ExtractCallback(Radio20170 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens dialog 2, with blank artist, album and year but the item's own
		// title and description.
		if (info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;
		radio.showDialog(2);
	}
}
