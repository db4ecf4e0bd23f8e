/*
 * Takes fetched details for one AudioItem and fills Radio20171's track-info fields, then removes
 * dialog 3, clears the pending task and item, and shows dialog 2. Title and description come from
 * the item; null details give empty artist, album and year. The shoutcast field is emptied and the
 * scroll reset to the top.
 */
package com.mivorio.dev130378.app241568;

final class DetailsCallbackHandler implements TrackInfoListener
{
	final Radio20171 radio;
	final AudioItem item;
	
	DetailsCallbackHandler(Radio20171 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	public final void onTrackInfo(TrackInfo details)
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		
		if (details != null)
		{
			radio.trackInfoArtist = details.getArtist();
			radio.trackInfoAlbum = details.getAlbum();
			radio.trackInfoYear = details.getYear();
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
