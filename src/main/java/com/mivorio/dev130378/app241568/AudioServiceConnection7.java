/*
 * Handles the playback service binding for the radio screen. On connect it stores the service,
 * refreshes the playback UI and starts the time blink if playback is paused. It then reconciles
 * the screen's playlist with the service's playlist and plays any pending track.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {

    private final Radio72168 radio;

    AudioServiceConnection7(Radio72168 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder or the cast throws; serviceBound is set only after
        // the service field is filled.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        radio.refreshPlaybackUi();
        // The time blinks only when the service reports Paused with this screen's playlist
        // active.
        if (radio.audioService != null && radio.isPlaylistActive() &&
                radio.audioService.getState() == PlaybackState.Paused) {
            radio.startProgressBlink();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from the activity's playlist, then
            // prepared, with repeat off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setRepeatMode(Radio72168.getDefaultRepeatMode());
            } else if (radio.playlist.isSameAs(servicePlaylist)) {
                // Taking the service's instance makes the activity and the service share one
                // playlist object, and the list adapter is switched to it. A non-empty service
                // playlist that is not the same is left as it is.
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setRepeatMode(Radio72168.getDefaultRepeatMode());

                PlaylistAdapter fileAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (fileAdapter != null) {
                    fileAdapter.setPlaylist(servicePlaylist);
                }
            }

            // A pending sync starts track 0 once and then clears the flag, so a later reconnect
            // does not restart playback.
            if (radio.pendingPlaylistSync) {
                radio.playTrack(0);
                radio.pendingPlaylistSync = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }
}
