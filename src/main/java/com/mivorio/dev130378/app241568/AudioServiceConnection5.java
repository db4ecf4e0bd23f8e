/*
 * Binds the activity to its AudioService. On connect it stores the service, sets serviceBound and
 * refreshes the playback UI, and starts the ticker when a playlist is paused. It then reconciles
 * the activity's playlist with the service's. A missing or empty service playlist is replaced by
 * the activity's, a matching one is adopted by the activity and its list adapter, and a different
 * one is left alone. On disconnect only serviceBound is cleared.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5
        implements ServiceConnection
{
    final Radio72156 radio;

    AudioServiceConnection5(Radio72156 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service)
    {

        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        boolean pausedResume = false;
        if ((radio.audioService != null) && (radio.isPlayingPlaylist())) {
            pausedResume = radio.audioService.getState() == PlaybackState.Paused;
            if (pausedResume)
                Radio72156.startTicker(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            Playlist sp = radio.audioService.getPlaylist();
            if ((sp == null) || (sp.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlayMode(Radio72156.sFirstLaunch);
            } else {
                boolean reloadSaved = false;
                reloadSaved = radio.playlist.isSameAs(sp);
                if (reloadSaved) {
                    // The service's own instance replaces the activity's, so both now refer to one
                    // object.
                    radio.playlist = sp;
                    radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setPlayMode(Radio72156.sFirstLaunch);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(sp);
                    }
                }
            }
            // A pending sync runs only after the playlist is settled; with radio.playlist null it
            // stays pending.
            if (radio.needsSync) {
                radio.playTrack(0);
                radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        radio.serviceBound = false;
    }
}
