/*
 * Opens dialog 2 showing only the item's title and description after removing dialog 3 and
 * clearing the pending task and item. Artist, album, year and shoutcast are emptied and the scroll
 * reset to the top.
 */
package com.mivorio.dev130378.app241568;

final class ShowLoadingRunnable implements Runnable 
{
	final Radio20171 radio;
	final AudioItem item;
	
	ShowLoadingRunnable(Radio20171 radio, AudioItem item) 
	{
		this.radio = radio;
		this.item = item;
	}
	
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
