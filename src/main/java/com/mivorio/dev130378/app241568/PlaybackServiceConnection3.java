package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Manages connection to the playback service (AudioService).
 *
 * Handles service binding, playlist synchronization, and restoring pending state.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {

    // Parent activity whose state is managed through this connection
    final Radio72165 radio;

    PlaybackServiceConnection3(Radio72165 radio) {
        this.radio = radio;
    }

    @Override public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is expected to be a ServiceBinder; any other binder throws a
        // ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) binder).a();

        // Keep serviceBound in sync
        radio.serviceBound = true;

        Radio72165.syncPlaybackState();

        // Initial now-playing (metadata) update
        radio.updateNowPlaying();

        if (radio.audioService != null) {
            // If the service is already paused on this playlist, restore the paused state
            if (radio.isPlayingThisPlaylist()) {
                // The paused state is restored only when the service is paused on this activity's
                // own playlist.
                if (radio.audioService.u() == PlaybackState.Paused) {
                    Radio72165.restorePausedState(radio);
                }
            }

            if (radio.playlist != null) {
                if (radio.audioService != null) {

                    Playlist servicePlaylist = radio.audioService.t();

                    // If the service has no playlist, give it ours
                    if (servicePlaylist == null || servicePlaylist.c() == 0) {
                        radio.audioService.a(radio.playlist);
                        radio.audioService.b();
                        radio.audioService.c(Radio72165.getDefaultRepeatMode());

                    // Otherwise take over the service's playlist when it replaces ours
                    } else if (radio.playlist.a(servicePlaylist)) {
                        radio.playlist = servicePlaylist;
                        radio.audioService.b();
                        radio.audioService.c(Radio72165.getDefaultRepeatMode());
                        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                        if (adapter != null) {
                            adapter.a(servicePlaylist);
                        }
                    }
                }

                // Restores a pending seek position and selection
                if (radio.refreshPending) {
                    Radio72165.restorePendingSeek(radio);
                    Radio72165.restorePendingSelection(radio);
                }
            }
        }

    }

    @Override public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
