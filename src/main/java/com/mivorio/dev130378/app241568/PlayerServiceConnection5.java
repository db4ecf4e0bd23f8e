/*
 * Connects Radio72162 to the audio playback service. On connect it stores the service, refreshes
 * the playback UI and, if the radio's playlist is the active one and paused, restarts progress
 * updates. It then reconciles playlists: a service with no tracks receives the activity's
 * playlist, while a service already holding the same playlist hands its instance back to the
 * activity and its adapter. In both cases the default repeat mode is applied, and a pending
 * auto-play starts track 0.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
    final Radio72162 radio;

    PlayerServiceConnection5(Radio72162 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // startProgress runs here only for the Paused state, and only when isPlaylistPlaying
        // reports the radio's playlist as active.
        if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlaybackState.Paused)
            Radio72162.startProgress(radio);
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                AudioService audioservice = radio.audioService;
                RepeatMode repeatmode = Radio72162.getDefaultRepeatMode();
                audioservice.setRepeatMode(repeatmode);
            } else
            if (radio.playlist.isSameAs(playlist)) {
                // After this, the activity, the service and the adapter all refer to the same
                // playlist object.
                radio.playlist = playlist;
                radio.audioService.notifyPlaylistChanged();
                AudioService audioservice1 = radio.audioService;
                RepeatMode repeatmode1 = Radio72162.getDefaultRepeatMode();
                audioservice1.setRepeatMode(repeatmode1);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // Auto-play runs after reconciliation and only when the activity has a playlist, even
            // if the service kept a different one.
            if (radio.pendingAutoPlay) {
                radio.playTrack(0);
                radio.pendingAutoPlay = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService still holds the last service reference.
        radio.serviceBound = false;
    }
}
