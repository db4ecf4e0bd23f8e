/*
 * Reacts to the playlist manager service's broadcasts for the Radio72162 activity. A loaded or
 * expanded playlist is taken from Radio72162_PlaylistManager.getCurrentPlaylist(), given the
 * default repeat mode and the activity's playlist mode, stored in activity.playlist, passed to the
 * audio service and shown in the list. A playlist that could not be loaded triggers an expansion,
 * whose result arrives here again as PLAYLIST_EXPANDED or ERROR.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72162$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio72162 activity;

    public Radio72162$PlaylistManagerReceiver(final Radio72162 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cleared below when the audio service is missing or already holds a playlist whose tracks
        // differ from the activity's current playlist; it decides whether the service is handed
        // the new playlist a second time.
        boolean playOnLoad = true;
        final String action = intent.getAction();

        if ("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {

            // && binds tighter than ||. A bound service holding playlist P, with activity.playlist
            // holding other tracks, gives false; a bound service holding no playlist keeps true.
            // Because a null audioService forces false, the calls guarded by playOnLoad below
            // always have a service.
            if (this.activity.audioService == null
                    || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSameAs(
                            this.activity.playlist)) {
                playOnLoad = false;
            }

            final RepeatMode repeatMode = Radio72162.getDefaultRepeatMode();
            final PlaylistMode playMode = this.activity.getPlaylistMode();
            final Playlist playlist = Radio72162_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playMode);
                Radio72162.applyPlaylistToService(this.activity, this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                // Only the loaded branch writes the playlist back; expandPlaylist already asks the
                // manager to save after expanding.
                this.activity.savePlaylist();

                if (playOnLoad) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }

                this.activity.updatePlaybackUi();

                // If the service is paused on this playlist, the blinking time label is started
                // again.
                if (this.activity.audioService != null
                        && this.activity.isPlaylistPlaying()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Radio72162.startProgress(this.activity);
                }

            }
        } else if ("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist: build one and expand it from the resource arrays; the result
            // comes back as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            if (this.activity.audioService == null
                    || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSameAs(
                            this.activity.playlist)) {
                playOnLoad = false;
            }

            final RepeatMode repeatMode = Radio72162.getDefaultRepeatMode();
            final PlaylistMode playMode = this.activity.getPlaylistMode();
            final Playlist playlist = Radio72162_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playMode);
                Radio72162.applyPlaylistToService(this.activity, this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());

                if (playOnLoad) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }

            }

            // Runs even when no playlist came back, so the refresh spinner is hidden whenever an
            // expansion reports back.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev130378.app241568.Radio72162.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            final String status = intent
                    .getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");

            if (status != null) {
                // valueOf throws for a status string that is not a PlaylistStatus name. Only
                // ERROR_EXPANDING has an effect: it ends the refresh spinner that expandPlaylist
                // started.
                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus) {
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
