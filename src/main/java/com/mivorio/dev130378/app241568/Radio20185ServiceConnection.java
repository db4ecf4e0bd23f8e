package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService. On connect it reconciles the activity's playlist with the
 * one the service holds.
 */
final class Radio20185ServiceConnection implements ServiceConnection {
    final Radio20185 radio;

    Radio20185ServiceConnection(Radio20185 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder. Any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.connected = true;
        Radio20185.resetPlaybackView();
        radio.updatePlayerControls();
        // Resumes only when the activity expects playback and the service reports Paused.
        if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio20185.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist means the service has nothing loaded, so the
            // activity's playlist is pushed to it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.seekTo(Radio20185.getPendingPosition());
            } else if (radio.playlist.differsFrom(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.prepare();
                radio.audioService.seekTo(Radio20185.getPendingPosition());
                Radio20185.getPendingPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }
            Radio20185.getPendingPosition();
            // The cache state is refreshed and synced only when the activity flagged that a
            // refresh was needed.
            if (radio.needsRefresh) {
                Radio20185.refreshCacheState(radio);
                Radio20185.syncPlaylistToCache(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.connected = false;
    }
}
