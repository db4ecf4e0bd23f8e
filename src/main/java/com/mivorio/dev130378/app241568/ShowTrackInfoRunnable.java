/*
 * Removes dialog 3, has Radio20171.fillTrackInfo fill the fields from the item and stream
 * metadata, resets the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class ShowTrackInfoRunnable implements Runnable 
{
	final Radio20171 radio;
	final AudioItem item;
	final StreamMetadata trackInfo;
	
	ShowTrackInfoRunnable(Radio20171 radio, AudioItem item, StreamMetadata trackInfo) 
	{
		this.radio = radio;
		this.item = item;
		this.trackInfo = trackInfo;
	}
	
	public final void run() 
	{
		radio.removeDialog(3);
		radio.fillTrackInfo(item, trackInfo);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
