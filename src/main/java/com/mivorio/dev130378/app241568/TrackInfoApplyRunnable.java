/*
 * Applies fetched stream metadata for an item through setTrackInfo, resets the info scroll offset
 * to the top, marks the info as shown and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoApplyRunnable implements Runnable
{
	final Radio20170 radio;
  final AudioItem item;
  final StreamMetadata info;

	TrackInfoApplyRunnable(Radio20170 radio, AudioItem item, StreamMetadata info)
  {
    this.radio = radio;
    this.item = item;
    this.info = info;
  }

  @Override
	public final void run()
  {
    radio.removeDialog(3);
    Radio20170.setTrackInfo(radio, item, info);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
