/*
 * Fills Radio72154's track-info fields when the lookup for one AudioItem returns. It removes
 * dialog 3 and calls access$4800, takes the title and art URL from the item, and takes artist,
 * album and year from the result. It then calls access$4400, sets showingTrackInfo, calls
 * access$5200, and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoCallback5 implements TrackInfoListener
{
    final Radio72154 owner;
    final AudioItem item;
    
    TrackInfoCallback5(Radio72154 radio, AudioItem audioItem)
    {
        owner = radio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        owner.removeDialog(3);
        Radio72154.access$4800(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null result sets artist, album and year to empty strings, so the fields from an
        // earlier track are not shown with this title.
        if (info != null)
        {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Shoutcast is cleared in both cases, because this result carries no value for it.
        owner.trackInfoShoutcast = "";
        owner.trackInfoArtUrl = item.getArtUrl();
        Radio72154.access$4400(owner);
        owner.showingTrackInfo = true;
        Radio72154.access$5200(owner);
        owner.showDialog(2);
    }
}
