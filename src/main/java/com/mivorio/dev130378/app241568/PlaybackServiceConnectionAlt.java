package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the {@link AudioService}.
 *
 * <p>On connect:
 * <ul>
 *   <li>Syncs playback state via {@link Radio72166#syncPlaybackState()}</li>
 *   <li>Updates Now Playing UI via {@link Radio72166#updateNowPlaying()}</li>
 *   <li>Syncs the playlist with the service</li>
 *   <li>Restores pending seek and track selection if pending</li>
 * </ul>
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection {

    private final Radio72166 radio;

    PlaybackServiceConnectionAlt(Radio72166 radio) {
        this.radio = radio;
    }

    @Override public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();

        radio.serviceBound = true;

        // Initial now-playing (metadata) update
        radio.updateNowPlaying();

        if (radio.audioService != null) {
            // If the service is already paused on this playlist, restore the paused state
            if (radio.isServicePlayingThis()) {
                // The paused state is restored only when the service is paused on this same
                // playlist.
                if (radio.audioService.getState() == PlaybackState.Paused) {
                    radio.ticker.start();
                }
            }

                if (radio.playlist != null) {
                    if (radio.audioService != null) {
                        // Get the playlist the service is using
                        Playlist listPlaylist = radio.audioService.getPlaylist();
                        // If the service has no playlist, give it ours
                        if (listPlaylist == null || listPlaylist.size() == 0) {
                            radio.audioService.setPlaylist(radio.playlist);
                            radio.audioService.notifyPlaylistChanged();
                            radio.audioService.setRepeatMode(Radio72166.getDefaultRepeatMode());
                        // Otherwise take over the service's playlist when it replaces ours
                        } else if (radio.playlist.isSameAs(listPlaylist)) {
                            radio.playlist = listPlaylist;
                            radio.audioService.notifyPlaylistChanged();
                            radio.audioService.setRepeatMode(Radio72166.getDefaultRepeatMode());
                            PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.setPlaylist(listPlaylist);
                            }
                        }
                    }
                    // A pending sync plays the first track, then the flag is cleared
                    if (radio.pendingSelectionSync) {
                        radio.playTrack(0);
                        radio.pendingSelectionSync = false;
                    }
                }
        }

    }

    @Override public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference remains set.
        radio.serviceBound = false;
    }
}
