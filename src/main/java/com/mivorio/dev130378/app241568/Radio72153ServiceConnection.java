package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService. On connect it reconciles the activity's playlist with the
 * one the service holds.
 */
final class Radio72153ServiceConnection implements ServiceConnection {
    final Radio72153 radio;

    Radio72153ServiceConnection(Radio72153 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, otherwise this cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio72153.resetPlaybackView();
        radio.updatePlayerControls();
        // Resumes only when the activity expects playback and the service reports Paused.
        if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio72153.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist means nothing is loaded, so the activity's playlist
            // is handed to the service.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.seekTo(Radio72153.getPendingPosition());
            } else if (radio.playlist.differsFrom(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.prepare();
                radio.audioService.seekTo(Radio72153.getPendingPosition());
                Radio72153.getPendingPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }
            Radio72153.getPendingPosition();
            // The cache state is refreshed and synced only when pendingSync was set.
            if (radio.pendingSync) {
                Radio72153.refreshCacheState(radio);
                Radio72153.syncPlaylistToCache(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
