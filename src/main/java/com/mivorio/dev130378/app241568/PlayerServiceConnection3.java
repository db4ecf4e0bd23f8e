/*
 * Takes the player service binding for Radio72154. On connect it stores the service, marks it
 * bound, calls access$3800 and updateControls, and calls access$6700 when this playlist is paused.
 * It then reconciles the screen's playlist with the service's, and if needsRestore is set, calls
 * access$7300 and access$7400. Disconnect only clears serviceBound.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection
{
    final Radio72154 owner;
    
    PlayerServiceConnection3(Radio72154 radio)
    {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        Playlist playlist;
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.serviceBound = true;
        Radio72154.access$3800();
        owner.updateControls();
        if (owner.audioService != null)
        {
            if (owner.isPlayingFromPlaylist() && owner.audioService.getState() == PlaybackState.Paused)
            {
                Radio72154.access$6700(owner);
            }
            if (owner.playlist != null && owner.audioService != null)
            {
                playlist = owner.audioService.getPlaylist();
                // An absent or empty service playlist is replaced by the screen's. The service
                // then reloads and is configured with the value of access$4600.
                if (playlist == null || playlist.size() == 0)
                {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reload();
                    owner.audioService.configure(Radio72154.access$4600());
                } else
                if (owner.playlist.hasSameContents(playlist))
                {
                    // When the contents match, the screen adopts the service's instance and gives
                    // it to the adapter, which is skipped if null. A non-empty playlist with
                    // different contents is left alone on both sides.
                    owner.playlist = playlist;
                    owner.audioService.reload();
                    owner.audioService.configure(Radio72154.access$4600());
                    Radio72154.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
                Radio72154.access$4600();
                // needsRestore is read here but not cleared in this method, so it stays set unless
                // access$7300 or access$7400 changes it.
                if (owner.needsRestore)
                {
                    Radio72154.access$7300(owner);
                    Radio72154.access$7400(owner);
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
