package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Radio20183 and makes its playlist and the activity's agree.
 */
final class PlayerServiceConnection183 implements ServiceConnection {
    final Radio20183 radio;

    PlayerServiceConnection183(Radio20183 radio20183) {
        this.radio = radio20183;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be the ServiceBinder from AudioService; any other binder throws
        // ClassCastException here.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlaying();
        // A paused service playing this playlist brings the blinking paused time back.
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlink();
        }
        // Nothing is synced without an activity playlist, and a different non-empty playlist on
        // the service is left in place.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced with the activity's; the same
            // playlist on the service is adopted, so both share one object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
            } else if (this.radio.playlist.isSameAs(servicePlaylist)) {
                // Adopting the service's object makes later index and mode changes visible to both
                // sides, and the adapter is pointed at the same object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // A sync requested before the connection existed is carried out now.
            if (this.radio.needsInitialSync) {
                // Starts the first track once; clearing the flag afterwards keeps a later
                // reconnection from restarting playback.
                this.radio.playTrack(0);
                this.radio.needsInitialSync = false;
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.serviceConnected = false;
    }
}
