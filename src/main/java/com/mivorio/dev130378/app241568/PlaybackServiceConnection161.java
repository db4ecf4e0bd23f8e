/*
 * Handles binding to the playback service. On connect it saves the service, updates the
 * now-playing UI, and starts the ticker if the service's playlist is paused. It then either adopts
 * the service's matching non-empty playlist into the activity and adapter, or hands its own
 * playlist to the service when the service has none. Mode is refreshed, and needsRefresh triggers
 * a single playTrack(0). Disconnect only clears serviceBound.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection161 implements ServiceConnection {
    final Radio72161 radio;

    PlaybackServiceConnection161(Radio72161 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceBound = true;

        radio.updateNowPlayingUi();

        // The ticker starts only for Paused; the other states leave it alone.
        if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
            PlaybackState state = radio.audioService.getState();
            if (state == PlaybackState.Paused)
                radio.ticker.start();
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist that differs from the activity's matches neither
            // branch, so both sides keep their own.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.isSameAs(playlist)) {
                    // After this assignment, the activity, its adapter and the service share one
                    // playlist object.
                    radio.playlist = playlist;
                    radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setPlayMode(Radio72161.debugEnabled);

                    radio.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlayMode(Radio72161.debugEnabled);
            }

            radio.getPlaylistMode();

            // The flag is reset after playing, so track 0 is started once rather than on every
            // reconnect.
            if (radio.needsRefresh) {
                radio.playTrack(0);
                radio.needsRefresh = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
