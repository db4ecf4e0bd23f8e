/*
 * Connects the radio screen to the bound AudioService and reconciles their playlists. On connect
 * it stores the service, refreshes the now-playing display and starts the ticker if the radio's
 * playlist is paused. It then adopts the service's playlist when it matches the radio's, or hands
 * the radio's playlist to a service that has none. A pending needsServiceSync starts track 0.
 * Disconnect only clears serviceConnected and leaves audioService in place.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection20173 implements ServiceConnection {
    final Radio20173 radio;

    PlaybackServiceConnection20173(Radio20173 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if (radio.audioService != null) {
            if (radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused) ) {
                radio.ticker.start();
            }
        }
        if (radio.playlist != null) {
            if (radio.audioService != null) {
                Playlist playlist = radio.audioService.getPlaylist();
                // A null playlist and an empty one are treated alike: both cause the radio's
                // playlist to be pushed to the service.
                boolean linked = (playlist != null) && (playlist.size() != 0);
                if (linked) {
                    // If the service holds a different non-empty playlist, neither side's playlist
                    // is replaced.
                    if (radio.playlist.isSameAs(playlist)) {
                        // The radio takes the service's instance, so both refer to one object, and
                        // the adapter is reloaded from it.
                        radio.playlist = playlist;
                        radio.audioService.notifyPlaylistChanged();
                        radio.audioService.setPlayMode(Radio20173.debugEnabled);

                        //  Force refresh of complete list of items
                        PlaylistAdapter lsa0 = (PlaylistAdapter) radio.getListAdapter();
                        if (lsa0 != null) {
                            lsa0.setPlaylist(playlist);
                        }
                    }
                } else {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setPlayMode(Radio20173.debugEnabled);
                }
                // Runs after any playlist handover above; clearing the flag makes the sync happen
                // once per request.
                if (radio.needsServiceSync) {
                    radio.playTrackAt(0);
                    radio.needsServiceSync = false;
                }
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceConnected = false;
    }

}
