/*
 * Reacts to broadcasts from Radio20178_PlaylistManager, the service that loads, expands and saves
 * the playlist for Radio20178. The playlist itself is not carried in the intent: the receiver
 * reads it from the static Radio20178_PlaylistManager.getCurrentPlaylist(), installs it as
 * radio.playlist and pushes it to the list adapter and, when the audio service is on this list, to
 * the service. A failed load starts an expansion, whose result comes back later as
 * PLAYLIST_EXPANDED. The usual order is therefore LOAD, then LOADED or NOT_LOADED, then EXPAND,
 * then EXPANDED.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20178$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio20178 radio;

    public Radio20178$PlaylistManagerReceiver(Radio20178 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before radio.playlist is replaced, so it compares against the old
            // list. It is true when the service has no playlist or holds one matching the old
            // list, and false whenever there is no service.
            boolean isPlaylist = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            // Repeat is always forced off. The play order is read before the swap, so the previous
            // playlist's mode, not the loaded one's, carries over.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playOrder = radio.getPlayMode();
            final Playlist loaded = Radio20178_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playOrder);
                // syncServicePlaylist may already give the list to the service. The isPlaylist
                // branch below then sets it again for the case where the service held no playlist.
                radio.syncServicePlaylist(radio.playlist);
                radio.bindPlaylistList(radio.getListView());
                // Only the load path writes the playlist back. The expand request already asks the
                // manager to save after expanding.
                radio.savePlaylist();
                if (isPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
                radio.updatePlaybackUi();
                // If the service was paused on this list before the load, the ticker is restarted,
                // because the swap does not trigger a state broadcast.
                if ((radio.audioService != null) && radio.isServicePlayingThisList()
                        && (radio.audioService.getState() == PlaybackState.Paused)) {
                    radio.startProgressTicker();
                }
            }
        } else if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist arrived, so a playlist is built from the resource arrays
            // and handed to the manager to expand.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaylist = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playOrder = radio.getPlayMode();
            final Playlist expanded = Radio20178_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playOrder);
                radio.syncServicePlaylist(radio.playlist);
                radio.bindPlaylistList(radio.getListView());
                if (isPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }
            // The refresh spinner is hidden even when the manager supplied no playlist, so a
            // failed expansion does not leave it spinning.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist has been saved.
        } else if ("com.mivorio.dev130378.app241568.Radio20178.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Enum valueOf throws on an unknown status name. Of the statuses, only
                // ERROR_EXPANDING is acted on, by clearing the spinner that expandPlaylist
                // started.
                final PlaylistStatus pstatus = PlaylistStatus.valueOf(status);
                switch(pstatus) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
