/*
 * Forwards stream metadata for one item to postTrackInfo. On error states -1 or -3 it stores the
 * returned HTML in lastTrackHtml; any other error state changes nothing.
 */
package com.mivorio.dev130378.app241568;

final class UrlInfoCallback implements PlaybackCallback
{
	final Radio20169 radio;
	final AudioItem item;

	UrlInfoCallback(Radio20169 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		radio.postTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String trackHtml, int errorState)
	{
		String format = "onError: " + errorState + " for: " + trackHtml;
		switch (errorState)
		{
			case -3:
			case -1:
				radio.lastTrackHtml = trackHtml;
				break;
		}
	}
}
