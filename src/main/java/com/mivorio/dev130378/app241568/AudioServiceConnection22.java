package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22
implements ServiceConnection {
    final Radio20180 radio;

    AudioServiceConnection22(Radio20180 radio20180) {
        this.radio = radio20180;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder fails the
        // cast.
        this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // A paused service that is playing this playlist blinks its time as soon as binding
        // completes.
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTicker();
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
                    this.radio.audioService.setPlayMode(Radio20180.getServiceFlags());
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.setPlayMode(Radio20180.getServiceFlags());
            }
            // resetListSelection triggers the list sync and track info restore once both playlist
            // and service are present.
            if (this.radio.resetListSelection) {
                this.radio.playTrack(0);
                this.radio.resetListSelection = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its old reference.
        this.radio.serviceBound = false;
    }
}
