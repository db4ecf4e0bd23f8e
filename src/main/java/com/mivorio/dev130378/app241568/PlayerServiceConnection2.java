/*
 * Links Radio20184 to the playback service once bound. It stores the service, updates the
 * now-playing display, restarts the ticker for a paused playlist and aligns playlists between the
 * screen and the service. An empty or null service playlist receives the screen's playlist; a
 * matching one replaces the screen's instance and is handed to the adapter. Disconnect only clears
 * serviceConnected.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Radio20184 radio;

    PlayerServiceConnection2(Radio20184 radio20184) {
        this.radio = radio20184;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlayingUi();
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.ticker.start();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                AudioService service = this.radio.audioService;
                service.setPlayMode(Radio20184.getSessionKey());
            } else if (this.radio.playlist.isSameAs(servicePlaylist)) {
                // Adopting the service's object leaves screen and service sharing one instance, so
                // a change through either is seen by both.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.notifyPlaylistChanged();
                AudioService service = this.radio.audioService;
                service.setPlayMode(Radio20184.getSessionKey());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The pending flag is cleared only after playTrackAt(0), and only when both playlist
            // and service exist; otherwise it stays set for a later connect.
            if (this.radio.pendingPlaybackSync) {
                this.radio.playTrackAt(0);
                this.radio.pendingPlaybackSync = false;
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceConnected = false;
    }
}
