/*
 * Removes dialog 3, lets Radio20172.setTrackInfo fill fields from the item and metadata, resets
 * the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class ShowTrackInfoRunnable2 implements Runnable 
{
	final Radio20172 radio;
	final AudioItem item;
	final StreamMetadata trackInfo;
	
	ShowTrackInfoRunnable2(Radio20172 radio, AudioItem item, StreamMetadata trackInfo) 
	{
		this.radio = radio;
		this.item = item;
		this.trackInfo = trackInfo;
	}
	
	public final void run() 
	{
		radio.removeDialog(3);
		radio.setTrackInfo(item, trackInfo);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
