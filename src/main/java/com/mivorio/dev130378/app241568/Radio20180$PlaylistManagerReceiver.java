/*
 * Reacts to the playlist manager service's broadcasts for the Radio20180 activity. A loaded or
 * expanded playlist replaces the activity's playlist, gets repeat off and the current playlist
 * mode, and is passed to the audio service and the list. A "not loaded" result triggers an
 * expansion. Expansion errors hide the progress indicator.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20180$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio20180 activity;
	
	public Radio20180$PlaylistManagerReceiver(Radio20180 activity)
	{
        this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        // Starts true and is cleared when the service is unbound or holds a different playlist. A
        // true value therefore also means audioService is non-null when it is used below.
        boolean needsSync = true;
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Because && binds tighter than ||, the check reads: no service, or (the service has a
            // playlist that is not the activity's current one).
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist))
            {
                needsSync = false;
            }

            // Loaded playlists always start with repeat off, whatever REPEAT_MODE the user saved
            // earlier.
            RepeatMode repeatMode = Radio20180.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager hands the playlist over through a static holder rather than the intent.
            Playlist loadedPlaylist = Radio20180_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                // The activity's playlist must be replaced before syncServicePlaylist, which
                // compares the service's playlist with this field.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                // A freshly loaded playlist is saved straight back through the manager.
                activity.savePlaylist();

                if (needsSync)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                activity.updateNowPlaying();
                // After a reload while the service is paused on this playlist, the ticker is
                // started again to match the Paused state.
                if ((activity.audioService != null) && (activity.isServicePlayingPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused))
                {
                    activity.startTicker();
                }
            }
        }
        else if ("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no saved playlist to load, the activity builds one by expanding it from
            // resources.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same handling as PLAYLIST_LOADED, but without saving (the expand request already
            // asks the manager to save) and without refreshing the now-playing display.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist))
            {
                needsSync = false;
            }

            RepeatMode repeatMode = Radio20180.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio20180_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());

                if (needsSync)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }

            // The progress indicator is hidden even when no playlist came back.
            activity.hideProgressIndicator();
        }
        else if (!"com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app241568.Radio20180.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // A STATUS value that is not a PlaylistStatus name makes valueOf throw.
                switch (PlaylistStatus.valueOf(status))
                {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;

                    default:
                        break;
                }
            }
        }
	}
}
