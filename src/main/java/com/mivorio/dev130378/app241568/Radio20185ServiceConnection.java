/*
 * On binding, stores the playback service, marks it connected and refreshes the now-playing
 * display, then reconciles playlists. A missing or empty service playlist is replaced by the
 * activity's, and an equal one is adopted by the activity and its adapter. In both cases the
 * service is notified and given the pending play mode. A different, non-empty service playlist is
 * left untouched.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio20185ServiceConnection implements ServiceConnection {
    final Radio20185 radio;

    Radio20185ServiceConnection(Radio20185 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.connected = true;
        radio.updateNowPlaying();
        // A paused service playing this playlist brings the blinking paused time back.
        if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.ticker.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlayMode(Radio20185.getPendingPosition());
            } else if (radio.playlist.isSameAs(servicePlaylist)) {
                // Adopting the service's instance means the activity and service share one object
                // after a match.
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlayMode(Radio20185.getPendingPosition());
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A sync requested before the connection existed plays the first track, once.
            if (radio.needsRefresh) {
                // This comes after the playlist handoff, so track 0 is taken from the reconciled
                // list.
                radio.playTrackAt(0);
                radio.needsRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.connected = false;
    }
}
