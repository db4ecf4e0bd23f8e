/*
 * Routes playback callbacks for one AudioItem to Radio20171. Metadata goes to loadTrackInfo
 * together with the item. For error codes -3 and -1 the message is stored as lastLoadedHtml; other
 * codes change nothing.
 */
package com.mivorio.dev130378.app241568;

final class PlaybackListener implements PlaybackCallback
{
	final Radio20171 radio;
	final AudioItem item;

	PlaybackListener(Radio20171 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onMetadata(StreamMetadata trackInfo)
	{
		radio.loadTrackInfo(item, trackInfo);
	}

	@Override
	public void onError(String msg, int errorCode) 
	{
		String message = "onError: " + errorCode + " for: " + msg;

		switch (errorCode)
		{
		case -3:
		case -1:
			radio.lastLoadedHtml = msg;
			break;
		default:
			break;
		}
	}
}
