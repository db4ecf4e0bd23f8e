/*
 * Takes the player service binding for Radio72155. On connect it stores the service, marks it
 * bound, refreshes the now-playing state, and starts the ticker if this playlist is paused. It
 * then reconciles playlists and, if a selection restore is pending, plays track 0 once. Disconnect
 * only clears the bound flag.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        owner.mService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.mPlayerServiceBound = true;
        owner.updateNowPlaying();
        if (owner.mService != null)
        {
            if (owner.isPlayingThisPlaylist() && owner.mService.getState() == PlaybackState.Paused)
            {
                owner.ticker.start();
            }
            if (owner.mPlaylist != null && owner.mService != null)
            {
                playlist = owner.mService.getPlaylist();
                // A null playlist and a zero-size playlist both count as empty. The screen's
                // playlist is handed to the service, then the change is announced and the play
                // mode is set from the static sEnabled.
                if (playlist == null || playlist.size() == 0)
                {
                    owner.mService.setPlaylist(owner.mPlaylist);
                    owner.mService.notifyPlaylistChanged();
                    owner.mService.setPlayMode(Radio72155.sEnabled);
                } else
                if (owner.mPlaylist.isSameAs(playlist))
                {
                    // When both describe the same playlist, the screen takes the service's
                    // instance and passes that same instance to the adapter. A different non-empty
                    // playlist on the service leaves both sides unchanged.
                    owner.mPlaylist = playlist;
                    owner.mService.notifyPlaylistChanged();
                    owner.mService.setPlayMode(Radio72155.sEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
                // The flag is cleared right after playTrack(0), so the restore runs on one
                // connection only, and only when the screen has a playlist.
                if (owner.mPendingSelectionRestore)
                {
                    owner.playTrack(0);
                    owner.mPendingSelectionRestore = false;
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.mPlayerServiceBound = false;
    }
}
