package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4
implements ServiceConnection {
    final Radio20179 radio;

    AudioServiceConnection4(Radio20179 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder fails the
        // cast.
        this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlaying();
        // A paused service that is playing this playlist blinks its time as soon as binding
        // completes.
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.ticker.start();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist wins. When it is the same playlist, the activity adopts
            // its instance and repoints the adapter. An empty or missing one is replaced by the
            // activity's playlist.
            if (playlist != null && playlist.size() != 0) {
                if (this.radio.playlist.isSameAs(playlist)) {
                    this.radio.playlist = playlist;
                    this.radio.audioService.notifyPlaylistChanged();
                    this.radio.audioService.setPlayMode(Radio20179.getServiceFlags());
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.setPlayMode(Radio20179.getServiceFlags());
            }
            // needsSync triggers the list sync and track info restore once both playlist and
            // service are present.
            if (this.radio.needsSync) {
                this.radio.playTrack(0);
                this.radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its old reference.
        this.radio.serviceConnected = false;
    }
}
