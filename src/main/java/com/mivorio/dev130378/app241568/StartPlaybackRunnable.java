/*
 * On Radio72155, removes dialog 3 and copies the item and metadata into the owner with
 * applyTrackInfo. It then resets trackInfoScrollY to 0, sets showingTrackInfo, and shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

/**
 * Swaps the loading dialog for the info dialog.
 */
final class StartPlaybackRunnable implements Runnable
{
    final Radio72155 owner;
    final AudioItem item;
    final StreamMetadata trackInfo;
    
    StartPlaybackRunnable(Radio72155 radio, AudioItem audioItem, StreamMetadata metadata)
    {
        owner = radio;
        item = audioItem;
        trackInfo = metadata;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.applyTrackInfo(item, trackInfo);
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
