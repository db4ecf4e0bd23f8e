/*
 * Links the screen to the playback service. On connect it stores the service, marks the screen
 * bound and refreshes the now-playing display, and it starts the ticker when the service is paused
 * on this playlist. It then brings the two playlists into line and plays the first track if a
 * deferred play was requested. Disconnect only clears isBound and keeps the audioService
 * reference.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Radio72163 radio;

    PlaybackConnection(Radio72163 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.isBound = true;
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.ticker.start();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist takes this screen's playlist. A matching one
            // replaces the screen's copy, so both share the service's object, and the adapter is
            // pointed at it. A different non-empty playlist is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                AudioService audioService = this.radio.audioService;
                audioService.setRepeatMode(Radio72163.getRepeatMode());
            } else if (this.radio.playlist.isSameAs(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.notifyPlaylistChanged();
                AudioService audioService = this.radio.audioService;
                audioService.setRepeatMode(Radio72163.getRepeatMode());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // pendingSync is cleared only here, after playTrack(0), and only once both the
            // playlist and the service exist.
            if (this.radio.pendingSync) {
                this.radio.playTrack(0);
                this.radio.pendingSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.isBound = false;
    }
}
