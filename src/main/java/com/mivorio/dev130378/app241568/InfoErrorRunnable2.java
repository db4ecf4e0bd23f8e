/*
 * Fills Radio20170's track-info fields from the item alone, with empty artist, album, year and
 * shoutcast. It clears pendingItem and pendingTask and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class InfoErrorRunnable2 implements Runnable
{
	final Radio20170 radio;
	final AudioItem item;

	InfoErrorRunnable2(Radio20170 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.pendingTask = null;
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
