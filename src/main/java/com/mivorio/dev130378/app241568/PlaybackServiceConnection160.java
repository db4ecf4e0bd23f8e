/*
 * Handles binding to the playback service. On connect it stores the service, refreshes the
 * now-playing display, and restarts the ticker if this playlist is paused. It then reconciles
 * playlists: an equal, non-empty service playlist replaces the activity's copy and the adapter's,
 * while an empty or missing one is replaced by the activity's playlist. Afterwards it refreshes
 * playlist mode and, when restoringSelection is set, plays the first track once. Disconnect only
 * clears the bound flag.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection160 implements ServiceConnection {
    final Radio72160 radio;

    PlaybackServiceConnection160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.bound = true;

        radio.updateNowPlaying();

        // Only the Paused state starts the ticker here; any other state leaves it alone.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlaybackState state = radio.audioService.getState();
            if (state == PlaybackState.Paused)
                radio.startTicker();
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service holds a different non-empty playlist, neither branch runs and the
            // activity keeps its own.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.isSameAs(playlist)) {
                    // The activity adopts the service's instance, so the activity, its adapter and
                    // the service all work on the same playlist object.
                    radio.playlist = playlist;
                    radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setPlayMode(Radio72160.enabled);

                    radio.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlayMode(Radio72160.enabled);
            }

            radio.getPlaylistMode();

            // The flag is cleared after playTrack(0), so the first track is started only on this
            // connection and not on later rebinds.
            if (radio.restoringSelection) {
                radio.playTrack(0);
                radio.restoringSelection = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
    }
}
