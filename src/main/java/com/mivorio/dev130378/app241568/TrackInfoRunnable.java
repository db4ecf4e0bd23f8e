package com.mivorio.dev130378.app241568;

/**
 * Shows fetched stream metadata in Radio20169's info dialog in place of progress dialog 3.
 */
final class TrackInfoRunnable implements Runnable
{
	final Radio20169 radio;
	final AudioItem item;
	final StreamMetadata metadata;

	TrackInfoRunnable(Radio20169 radio, AudioItem item, StreamMetadata metadata)
	{
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run()
	{
		// Progress dialog 3 goes before info dialog 2 opens.
		radio.removeDialog(3);
		radio.setTrackInfo(item, metadata);
		// Reset so the new dialog opens at the top rather than at the last track's offset.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
