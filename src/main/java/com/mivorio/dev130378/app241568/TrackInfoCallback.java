/*
 * Takes the track details returned for one item into Radio20169's track-info fields. It clears
 * pendingItem and metadataTask, resets the scroll offset, and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoCallback implements TrackInfoListener
{
	final Radio20169 radio;
  final AudioItem item;

	TrackInfoCallback(Radio20169 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
	public final void onTrackInfo(TrackInfo info)
  {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.trackInfoTitle = item.getTitle();
    // With no details, artist, album and year become empty strings, so no values from an earlier
    // item remain.
    if (info != null)
    {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.metadataTask = null;
    radio.showDialog(2);
  }
}
