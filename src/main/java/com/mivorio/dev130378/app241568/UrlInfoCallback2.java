/*
 * Metadata for the item goes to loadTrackInfo. Error states -1 and -3 save the returned HTML in
 * lastBadHtml, and other error states are ignored.
 */
package com.mivorio.dev130378.app241568;

final class UrlInfoCallback2 implements PlaybackCallback
{
	final Radio20170 radio;
	final AudioItem item;

	UrlInfoCallback2(Radio20170 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		radio.loadTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String trackHtml, int errorState)
	{
		String format = "onError: " + errorState + " for: " + trackHtml;
		switch (errorState)
		{
			case -3:
			case -1:
				radio.lastBadHtml = trackHtml;
				break;
		}
	}
}
