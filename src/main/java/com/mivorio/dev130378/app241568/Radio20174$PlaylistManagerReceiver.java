/*
 * Applies the playlist manager service's results to Radio20174, which registers this receiver in
 * onStart and unregisters it in onStop. A not-loaded report starts an expansion. A loaded or
 * expanded report takes the playlist the manager publishes through its static current-playlist
 * slot, resets repeat to OFF while keeping the current shuffle mode, hands it to the audio service
 * through syncPlaylist and rebinds the list. Only the loaded path saves the playlist back and
 * refreshes the now-playing display; the expanded and ERROR_EXPANDING paths hide the refresh
 * spinner that expandPlaylist showed.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20174$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio20174 activity;

    public Radio20174$PlaylistManagerReceiver(Radio20174 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context _context, Intent _intent) {

        String action = _intent.getAction();

        if ("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // Without a stored playlist, expandPlaylist rebuilds one from the activity's resource
            // arrays and shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. A service with no playlist counts as the same, and no service at
            // all gives false, which guarantees audioService is non-null wherever samePlaylist is
            // true below.
            boolean samePlaylist = activity.audioService != null
                    ? (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSameAs(activity.playlist))
                    : false;
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the shuffle mode carries over from the previous playlist,
            // or from the service, or defaults to SEQUENTIAL.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loaded = Radio20174_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // Writes the freshly loaded playlist back through the manager, which also
                // republishes it as the current playlist.
                activity.savePlaylist();
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                // After the sync the screen may now match the service's playlist, so title, time
                // and buttons are refreshed, and a paused service restarts the time blink.
                activity.refreshNowPlaying();

                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startPositionBlink();
                }
            }

        } else if ("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            boolean samePlaylist = activity.audioService != null
                    ? (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSameAs(activity.playlist))
                    : false;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = Radio20174_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }

            // Runs even when no expanded playlist was published, so the spinner does not stay up
            // after an expansion report.
            activity.hideRefreshProgress();

        } else if ("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev130378.app241568.Radio20174.PlaylistManager.broadcast.ERROR".equals(action)) {

            String statusString = _intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            // A missing STATUS extra leaves status null and nothing happens, while an unknown name
            // makes valueOf throw. Only ERROR_EXPANDING gets a reaction, hiding the spinner; other
            // error statuses are ignored here.
            PlaylistStatus status = statusString != null ? PlaylistStatus.valueOf(statusString) : null;
            if (status != null) switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
            }

        }
    }
}
