/*
 * Runs as a posted task that removes dialog 3, drops the info item and loader, fills the track
 * info from the item's title and description only, blanks artist, album, year and shoutcast, then
 * resets the scroll and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoApplierA
        implements Runnable
{
    final Radio72155 radio;
    final AudioItem item;

    TrackInfoApplierA(Radio72155 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoLoader = null;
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
