package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding to the player service: shares this playlist with it or takes over the service's copy.
 */
final class PlayerBindingConnection implements ServiceConnection
{
    final Radio72155 owner;
    
    PlayerBindingConnection(Radio72155 radio)
    {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        Playlist playlist;
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        // Marked bound before updateNowPlaying reads the service.
        owner.serviceBound = true;
        Radio72155.access$3800();
        owner.updateNowPlaying();
        if (owner.audioService != null)
        {
            if (owner.isPlayingThisPlaylist() && owner.audioService.getState() == PlaybackState.Paused)
            {
                Radio72155.access$6700(owner);
            }
            if (owner.playlist != null && owner.audioService != null)
            {
                playlist = owner.audioService.getPlaylist();
                // An empty service gets this playlist; a different nonempty one is kept as it is.
                if (playlist == null || playlist.size() == 0)
                {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reload();
                    owner.audioService.configure(Radio72155.access$4600());
                } else
                if (owner.playlist.hasSameContents(playlist))
                {
                    owner.playlist = playlist;
                    owner.audioService.reload();
                    owner.audioService.configure(Radio72155.access$4600());
                    Radio72155.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
                Radio72155.access$4600();
                // A pending selection restore is applied only once the service playlist is
                // settled.
                if (owner.pendingSelectionRestore)
                {
                    Radio72155.access$7300(owner);
                    Radio72155.access$7400(owner);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceBound = false;
    }
}
