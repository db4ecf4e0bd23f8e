/*
 * Reacts to the playlist manager service's broadcasts by taking the playlist that was published
 * through Radio20169_PlaylistManager.getCurrentPlaylist and installing it in the activity. LOADED
 * and EXPANDED both reset repeat to off, keep the current shuffle mode, hand the playlist to the
 * audio service and rebuild the list. LOADED also saves it and refreshes the now-playing display,
 * while EXPANDED hides the refresh spinner. NOT_LOADED starts an expansion whose EXPANDED
 * broadcast then comes back here, and an ERROR with status ERROR_EXPANDING also hides the spinner.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20169$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, list and service this receiver updates; set once in the
     * constructor.
     */
    final Radio20169 activity;

    public Radio20169$PlaylistManagerReceiver(Radio20169 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist is replaced, so the comparison is made against the old
            // playlist. It is false when the service is not bound, or when it holds a different
            // playlist; it stays true when the service holds no playlist at all.
            boolean playingThisPlaylist = true;
            if ((this.activity.audioService == null)
                    || ((this.activity.audioService.getPlaylist() != null)
                            && (!this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)))) {
                playingThisPlaylist = false;
            }
            // Repeat is set to OFF for every loaded playlist, whatever the REPEAT_MODE preference
            // holds.
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap: getPlaylistMode prefers the activity's current playlist, so
            // the user's shuffle choice carries over to the loaded one.
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio20169_PlaylistManager.getCurrentPlaylist();
            // When nothing was published, the activity keeps its old playlist and the list is not
            // rebuilt.
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;

                this.activity.playlist.setRepeatMode(repeatMode);

                this.activity.playlist.setPlaylistMode(playlistMode);

                // The service takes over the new playlist while its current track index is carried
                // across where the track can be found.
                this.activity.syncServicePlaylist(this.activity.playlist);

                this.activity.populateList(this.activity.getListView());
                // savePlaylist publishes the playlist as the manager's current one again and
                // starts the SAVE action for the JSON file.
                this.activity.savePlaylist();

                // The playlist is handed over again only when the service was on the old playlist,
                // which keeps its track in step with the rebuilt list.
                if (playingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                this.activity.updateNowPlaying();
                // A reload produces no state broadcast, so the ticker that the Paused state would
                // have started is restarted here.
                if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist())
                        && (this.activity.audioService.getState() == PlaybackState.Paused)) {
                    this.activity.startPositionTicker();
                }
            }
        } else if ("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // expandPlaylist builds a new playlist and starts the EXPAND action; its result
            // arrives here as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same test as in the LOADED branch, made before the playlist is replaced.
            boolean isPlayingThisPlaylist = true;
            if ((this.activity.audioService == null)
                    || ((this.activity.audioService.getPlaylist() != null)
                            && (!this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)))) {
                isPlayingThisPlaylist = false;
            }

            // As in the LOADED branch, repeat is reset to OFF and the current shuffle mode is
            // kept.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();

            Playlist newPlaylist = Radio20169_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;

                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                this.activity.syncServicePlaylist(this.activity.playlist);

                // Unlike LOADED, no save is started here; expandPlaylist asks the manager to save
                // after expanding.
                this.activity.populateList(this.activity.getListView());

                if (isPlayingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }

            // The spinner is hidden even when no playlist was published.
            this.activity.hideProgressIndicator();
        } else if (!"com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app241568.Radio20169.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; of the
                // known statuses only ERROR_EXPANDING changes anything.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
