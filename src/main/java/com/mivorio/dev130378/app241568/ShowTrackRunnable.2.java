/*
 * On Radio72154, removes dialog 3 and calls access$4800 and access$5200. It takes the title and
 * art URL from the item and sets artist, album, year and shoutcast to empty strings, so values
 * from an earlier track don't show. It then calls access$4400, sets showingTrackInfo, and shows
 * dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class ShowTrackRunnable
    implements Runnable
{

    ShowTrackRunnable(Radio72154 radio72154, AudioItem audioitem)
    {
        owner = radio72154;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Radio72154.access$4800(owner);
        Radio72154.access$5200(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoArtUrl = item.getArtUrl();
        Radio72154.access$4400(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final AudioItem item;
    final Radio72154 owner;
}
