/*
 * Reacts to broadcasts from Radio20179_PlaylistManager by installing the playlist that the manager
 * left in its static current-playlist slot into the activity. A loaded or expanded playlist gets
 * the activity's playlist mode and repeat OFF, is synced into the audio service, and is bound to
 * the list. A failed load starts an expansion instead. The activity registers this receiver in
 * onStart and removes it in onStop.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20179$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, list and service references this receiver updates.
     */
    final Radio20179 radio;

    public Radio20179$PlaylistManagerReceiver(Radio20179 radio) {

        super();
        this.radio = radio;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        RepeatMode repeatMode;
        PlaylistMode playlistMode;
        Playlist newPlaylist;
        String status;
        boolean replacedCurrent;

        String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before radio.playlist is replaced, so it records whether the service had no
            // playlist or was playing the one about to be swapped out.
            replacedCurrent = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));

            repeatMode = RepeatMode.OFF;
            // Read before the swap, so the new playlist keeps the old playlist's mode, or the
            // service's mode or SEQUENTIAL when there was no playlist.
            playlistMode = radio.getPlaylistMode();
            newPlaylist = Radio20179_PlaylistManager.getCurrentPlaylist();
            // Nothing changes when the manager left no playlist in the slot.
            if (newPlaylist != null) {

                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist carries the service's current track over to the new
                // playlist, by item or by URI, before the list is rebuilt.
                radio.syncServicePlaylist(radio.playlist);

                radio.setupListAdapter(radio.getListView());
                // A playlist loaded from storage is written back. The expanded branch skips this
                // step because the expand request already asks the manager to save.
                radio.savePlaylist();
                // When the service was on the old displayed playlist, or on none, it is moved to
                // the new object so that later isSameAs checks still match.
                if (replacedCurrent) {

                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();

                }
                radio.updateNowPlaying();
                // After a reload while paused on this playlist, the ticker is restarted the way
                // the Paused state handler would restart it.
                if (radio.audioService != null
                        && radio.isServicePlayingPlaylist()

                        && radio.audioService.getState() == PlaybackState.Paused) {

                    if (radio.ticker != null) {

                        radio.ticker.start();

                    }

                }

            }

        } else if ("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // A failed load falls back to building the playlist from the resource arrays.
            radio.expandPlaylist();

        } else if ("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            replacedCurrent = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));

            repeatMode = RepeatMode.OFF;
            playlistMode = radio.getPlaylistMode();
            newPlaylist = Radio20179_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {

                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);

                radio.setupListAdapter(radio.getListView());
                if (replacedCurrent) {

                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();

                }

            }
            // Progress is hidden even when the slot was empty, so the spinner started by
            // expandPlaylist is cleared whatever the outcome.
            radio.hideRefreshProgress();

        } else if ("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev130378.app241568.Radio20179.PlaylistManager.broadcast.ERROR".equals(action)) {

            status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (status != null) {

                // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING needs a response, which is clearing the refresh progress.
                switch (PlaylistStatus.valueOf(status)) {

                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;

                    default:
                        break;

                }

            }

        }

    }

}
