/*
 * Links the screen to the playback service. On connect it stores the service, marks it bound and
 * refreshes the playback display, and it starts time blinking when the service is paused on this
 * playlist. It then brings the two playlists into line and runs any pending first-track play.
 * Disconnect only clears serviceBound.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection2 implements ServiceConnection {
    final Radio72164 radio;

    PlaybackConnection2(Radio72164 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.refreshPlaybackUi();
        // The time blinks only when the service is paused on this screen's playlist, so another
        // playlist left paused does not blink it.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlinking();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist takes this screen's playlist. A matching one
            // replaces the screen's copy, so both share the service's object, and the adapter is
            // pointed at it. A different non-empty playlist is left untouched, and the repeat mode
            // is not pushed to the service then.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                AudioService audioService = this.radio.audioService;
                audioService.setRepeatMode(Radio72164.getRepeatMode());
            } else if (this.radio.playlist.isSameAs(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.notifyPlaylistChanged();
                AudioService audioService = this.radio.audioService;
                audioService.setRepeatMode(Radio72164.getRepeatMode());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // A pending sync plays the first track once the service is bound, because playing
            // needs it; the flag is then cleared.
            if (this.radio.pendingSeekSync) {
                this.radio.playTrack(0);
                this.radio.pendingSeekSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; the audioService reference stays set.
        this.radio.serviceBound = false;
    }
}
