package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Radio20178 and makes its playlist and the activity's agree.
 */
final class AudioServiceConnection20178
implements ServiceConnection {
    final Radio20178 radio;

    AudioServiceConnection20178(Radio20178 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is taken to be a ServiceBinder.
        this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.radio.serviceConnected = true;
        this.radio.updatePlaybackUi();
        // A paused service playing this list brings the blinking paused time back.
        if (this.radio.audioService != null && this.radio.isServicePlayingThisList() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startProgressTicker();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // When the service already holds this playlist, the activity takes the service's
            // instance; an empty service gets the activity's playlist.
            if (playlist != null && playlist.size() != 0) {
                // A different playlist already in the service is left playing; the activity keeps
                // its own.
                if (this.radio.playlist.isSameAs(playlist)) {
                    this.radio.playlist = playlist;
                    // Applies the service's repeat mode and state to the instance now shared.
                    this.radio.audioService.notifyPlaylistChanged();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
            }
            // A requested first-track start runs once, after the playlists agree, and is cleared
            // so a reconnect does not repeat it.
            if (this.radio.needsSync) {
                this.radio.playTrack(0);
                this.radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceConnected = false;
    }
}
