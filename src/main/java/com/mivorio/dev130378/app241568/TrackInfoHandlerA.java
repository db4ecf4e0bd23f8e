/*
 * Receives a track info lookup result for one item and shows it in dialog 2 after removing dialog
 * 3. Artist, album and year come from trackInfo, or are blank when it is null. Title and
 * description always come from the item, and shoutcast is always blank. The item and loader are
 * cleared and the scroll reset.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoHandlerA
        implements TrackInfoListener
{
    TrackInfoHandlerA(Radio72155 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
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
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }

    final Radio72155 radio;
    final AudioItem item;

}
