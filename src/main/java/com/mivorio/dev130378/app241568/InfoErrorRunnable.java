/*
 * Shows an item's track info with no fetched metadata. It drops pendingItem and metadataTask,
 * takes title and description from the item, blanks the other fields, resets the scroll offset,
 * and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class InfoErrorRunnable implements Runnable
{
	final Radio20169 radio;
  final AudioItem item;

  InfoErrorRunnable(Radio20169 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
	public final void run()
  {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.metadataTask = null;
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
