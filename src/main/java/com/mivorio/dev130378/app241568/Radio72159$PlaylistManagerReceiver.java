/*
 * Applies results from the playlist manager service to the Radio72159 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the playlist the manager left in its static current-playlist slot,
 * force repeat OFF, apply the activity's playlist mode, sync it into the audio service and
 * repopulate the list. LOADED also saves the playlist, refreshes the now-playing area and restarts
 * the time blink when playback is paused; EXPANDED hides the refresh spinner instead.
 * PLAYLIST_NOT_LOADED starts an expansion, whose result comes back here as PLAYLIST_EXPANDED. An
 * ERROR with status ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72159$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio72159 activity;

    public Radio72159$PlaylistManagerReceiver(Radio72159 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService is computed before activity.playlist is replaced, so it tests the old
            // playlist. It is true when the service has no playlist or is playing the one this
            // screen showed, and only then is the service switched to the new playlist.
            boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlaylistMode reads the current, not yet replaced, playlist's mode, so the shuffle
            // setting carries over to the loaded playlist.
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio72159_PlaylistManager.getCurrentPlaylist();
            // If the manager holds no playlist, the screen keeps its current one and nothing else
            // in this branch runs.
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                // The loaded playlist is written straight back through the manager's SAVE action.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                this.activity.updateNowPlayingUi();
                // A paused service on this playlist gets the same blinking time that a Paused
                // state broadcast would start.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so one is rebuilt from resources. The spinner
            // shown by expandPlaylist is hidden when PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status arrives.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio72159_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }
            // The spinner is hidden even when the manager held no playlist.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app241568.Radio72159.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // PlaylistStatus.valueOf throws on a STATUS name that is not a constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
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
