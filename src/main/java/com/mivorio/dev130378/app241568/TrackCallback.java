/*
 * Receives playback callbacks for one AudioItem of Radio72154. Metadata is passed to access$3500
 * together with that item. An error with code -1 or -3 stores the url in owner.lastBadHtml, and
 * any other code returns without changing anything.
 */
package com.mivorio.dev130378.app241568;

final class TrackCallback implements PlaybackCallback
{
    final Radio72154 owner;
    final AudioItem item;
    
    TrackCallback(Radio72154 radio, AudioItem audioItem)
    {
        owner = radio;
        item = audioItem;
    }

    @Override
    public final void onMetadata(final StreamMetadata trackInfo)
    {
        Radio72154.access$3500(owner, item, trackInfo);
    }

    @Override
    public final void onError(final String url, final int errorCode)
    {
        String s = "onError: " + errorCode + " for: " + url;
        switch (errorCode)
        {
        default:
            return;

        case -1: 
        case -3: 
            // Only the latest failing url is kept; a later -1 or -3 error overwrites it.
            owner.lastBadHtml = url;
            break;
        }
    }
}
