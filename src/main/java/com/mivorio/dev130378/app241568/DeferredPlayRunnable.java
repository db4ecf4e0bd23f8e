/*
 * On Radio72154, removes dialog 3, passes the item and metadata to access$3000 and calls
 * access$4400. It then sets showingTrackInfo, shows dialog 2, and finally calls access$3900 with
 * the item's URL.
 */
package com.mivorio.dev130378.app241568;

final class DeferredPlayRunnable implements Runnable
{
    final Radio72154 owner;
    final AudioItem item;
    final StreamMetadata trackInfo;
    
    DeferredPlayRunnable(Radio72154 radio, AudioItem audioItem, StreamMetadata metadata)
    {
        owner = radio;
        item = audioItem;
        trackInfo = metadata;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Radio72154.access$3000(owner, item, trackInfo);
        Radio72154.access$4400(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Radio72154.access$3900(owner, item.getUrl());
    }
}
