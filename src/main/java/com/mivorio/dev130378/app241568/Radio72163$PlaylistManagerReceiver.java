/*
 * Takes the playlist manager service's broadcasts and swaps each loaded or expanded playlist into
 * the activity and, where it applies, into the bound audio service. A failed load calls
 * expandPlaylist, whose result comes back later as PLAYLIST_EXPANDED. Both success paths reapply
 * the current shuffle mode and the fixed repeat mode, sync the service and refill the list. The
 * action-bar spinner is hidden when expansion ends or fails.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72163$PlaylistManagerReceiver extends BroadcastReceiver
{
        /**
         * Activity whose playlist, list view and service this receiver updates.
         */
        final Radio72163 activity;

        public Radio72163$PlaylistManagerReceiver(Radio72163 activity)
        {
        this.activity = activity;
        }

        public void onReceive(Context context, Intent intent)
        {
        String action = intent.getAction();
                if("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // yet, or holds one matching the activity's old playlist. Another playlist the
                // service is playing is therefore left alone.
                boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
                RepeatMode mode = Radio72163.getRepeatMode();
                // Read before the swap, so getPlaylistMode returns the old playlist's mode, and
                // the user's shuffle choice carries over to the loaded copy.
                PlaylistMode order = this.activity.getPlaylistMode();
                // The loaded playlist comes through the manager's static current slot, not through
                // the intent; a null there leaves the screen as it was.
                Playlist cached = Radio72163_PlaylistManager.getCurrentPlaylist();
                        if(cached != null) {
                        this.activity.playlist = cached;
                        this.activity.playlist.setRepeatMode(mode);
                        this.activity.playlist.setPlaylistMode(order);
                        this.activity.syncServicePlaylist(this.activity.playlist);
                        this.activity.updateList(this.activity.getListView());
                        // Writes the newly adopted playlist back out through the manager.
                        this.activity.savePlaylist();
                                if(updateService) {
                                this.activity.audioService.setPlaylist(this.activity.playlist);
                                this.activity.audioService.notifyPlaylistChanged();
                                }

                        this.activity.updateNowPlaying();
                                // Restarts the ticker when the service is paused on this playlist,
                                // matching what a Paused broadcast would have done.
                                if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused && this.activity.ticker != null) {
                                this.activity.ticker.start();
                                }
                        }
                } else if("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no stored playlist to load, one is rebuilt from the bundled resource
                // arrays; the result arrives as PLAYLIST_EXPANDED.
                this.activity.expandPlaylist();
                } else if("com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
                RepeatMode repeatMode = Radio72163.getRepeatMode();
                PlaylistMode playlistMode = this.activity.getPlaylistMode();
                Playlist expanded = Radio72163_PlaylistManager.getCurrentPlaylist();
                        if(expanded != null) {
                        this.activity.playlist = expanded;
                        this.activity.playlist.setRepeatMode(repeatMode);
                        this.activity.playlist.setPlaylistMode(playlistMode);
                        this.activity.syncServicePlaylist(this.activity.playlist);
                        this.activity.updateList(this.activity.getListView());
                                // Unlike the load path, this one does not call savePlaylist,
                                // because expandPlaylist already asks the manager to save after
                                // expanding.
                                if(updateService) {
                                this.activity.audioService.setPlaylist(this.activity.playlist);
                                this.activity.audioService.notifyPlaylistChanged();
                                }
                        }

                // Runs whether or not an expanded playlist was available, which ends the spinner
                // started by expandPlaylist.
                this.activity.hideRefreshProgress();
                } else if(!"com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                        && "com.mivorio.dev130378.app241568.Radio72163.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this point. valueOf throws on a status name that
                // is not a PlaylistStatus constant. Only ERROR_EXPANDING ends the spinner.
                String statusName = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
                        if(statusName != null) {
                        PlaylistStatus ps = PlaylistStatus.valueOf(statusName);
                                switch(ps) {
                                case ERROR_EXPANDING:
                                this.activity.hideRefreshProgress();
                                break;
                                default:
                                break;
                                }
                        }
                }

        }
}
