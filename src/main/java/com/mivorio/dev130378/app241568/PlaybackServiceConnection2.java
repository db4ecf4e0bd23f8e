/*
 * Connects the radio screen to the playback service. On connect it stores the service, marks it
 * bound, refreshes the playback UI and reconciles the two playlists; on disconnect it only clears
 * serviceBound.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Radio20176 radio;

    PlaybackServiceConnection2(final Radio20176 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(@SuppressWarnings("unused") ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.refreshPlaybackUi();
        // When the service has paused the playlist this screen is playing, the time blink starts.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio20176.startTimeBlink(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist receives the screen's playlist. When both
            // describe the same list, the screen adopts the service's instance and rebinds its
            // adapter, which must be a PlaylistAdapter. When they differ, neither side changes.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.setPlayMode(Radio20176.isCacheEnabled());
            } else if (this.radio.playlist.isSameAs(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.setPlayMode(Radio20176.isCacheEnabled());
                ListAdapter existingAdapter = this.radio.getListAdapter();
                if (existingAdapter != null) {
                    ((PlaylistAdapter) existingAdapter).setPlaylist(servicePlaylist);
                }
            }
            // This runs after any of the branches above, including differing playlists: the first
            // track is played and then the flag is cleared, so the next connect does not repeat
            // it.
            if (this.radio.needsRebind) {
                Radio20176.playFirstTrack(this.radio);
                Radio20176.clearNeedsRebind(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(@SuppressWarnings("unused") ComponentName name) {
        this.radio.serviceBound = false;
    }
}
