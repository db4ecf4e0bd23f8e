/*
 * Installs the playlist that the manager service left in Radio20172_PlaylistManager's static
 * current-playlist slot when the manager's broadcasts arrive. A loaded or expanded playlist gets
 * repeat set to OFF and the activity's play order, is synced into the audio service and is bound
 * to the list; a loaded one is also saved again. A failed load falls back to expanding from
 * resources, and an expansion result or expansion error hides the refresh progress.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20172$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio20172 activity;

    public Radio20172$PlaylistManagerReceiver(Radio20172 principal)
    {
        super();
        activity = principal;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // True when the service has no playlist, or has one that isSameAs the activity's
            // playlist; it is computed before activity.playlist is replaced, so it compares
            // against the previous list.
            boolean addedWhileSaving;
            if (activity.audioService != null)
            {
                boolean playlistPresent = activity.audioService.getPlaylist() != null;
                addedWhileSaving = !playlistPresent || activity.audioService.getPlaylist().isSameAs(activity.playlist);
            }
            else
            {
                addedWhileSaving = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the field is replaced, so the new list takes the old list's play order
            // (or the service's, or SEQUENTIAL).
            PlaylistMode playOrder = activity.getPlaylistMode();
            // A null slot leaves the screen as it is; the activity fills the slot in
            // expandPlaylist and savePlaylist.
            Playlist newPlaylist = Radio20172_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playOrder);
                // if the playlist is being used as the current player, sync it
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // Puts this playlist back into the static slot and asks the manager to write it to
                // the playlist file.
                activity.savePlaylist();
                if (addedWhileSaving)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.updateNowPlaying();
                // Restarts the ticker only when the service has this playlist paused, as a Paused
                // state broadcast would.
                if (activity.audioService != null
                        && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused)
                {
                    activity.startTicker();
                }
            }
        }
        else if ("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Loading failed, so expandPlaylist rebuilds the playlist from the resource arrays and
            // shows the refresh progress.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean addedWhileSaving;
            if (activity.audioService != null)
            {
                boolean playlistPresent = activity.audioService.getPlaylist() != null;
                addedWhileSaving = !playlistPresent || activity.audioService.getPlaylist().isSameAs(activity.playlist);
            }
            else
            {
                addedWhileSaving = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Radio20172_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playOrder);
                // if the playlist is being used as the current player, sync it
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // There is no savePlaylist call here, because the expand request already carries
                // SAVE_AFTER_EXPANDING set to true.
                if (addedWhileSaving)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Hidden even when no playlist was found in the slot.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // ignore
        }
        else if ("com.mivorio.dev130378.app241568.Radio20172.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                    case ERROR_EXPANDING:
                    {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }
}
