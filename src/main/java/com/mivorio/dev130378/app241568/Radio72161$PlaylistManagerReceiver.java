/*
 * Reacts to the playlist manager service's broadcasts for Radio72161. A loaded or expanded
 * playlist replaces the activity's list, is handed to the audio service and is redrawn. A failed
 * load starts an expansion, and an expansion error hides the refresh progress. The list itself
 * does not travel in the intent; it is read from the static slot
 * Radio72161_PlaylistManager.getCurrentPlaylist when the broadcast arrives. The loaded and
 * expanded branches share their steps, except that only the loaded branch saves the list again and
 * restarts a paused ticker, and only the expanded branch hides the refresh progress.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72161$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio72161 radio;

    public Radio72161$PlaylistManagerReceiver(Radio72161 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // sameList must be worked out before radio.playlist is replaced, since it compares the
            // service's list with the list the activity showed until now. A service without a
            // playlist counts as same; no bound service counts as different, which also guarantees
            // audioService is non-null whenever sameList is true.
            final boolean sameList;
            Playlist servicePlaylist;
            if (radio.audioService != null) {
                servicePlaylist = radio.audioService.getPlaylist();
                sameList = servicePlaylist == null || servicePlaylist.isSameAs(radio.playlist);
            } else {
                sameList = false;
            }
            // Every loaded list is given repeat OFF, while the shuffle mode is read from the old
            // list (or the service, or SEQUENTIAL) before the swap so the new list keeps it.
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode pmode = radio.getPlaylistMode();
            Playlist loadedPlaylist = Radio72161_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(pmode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Writes the freshly loaded list back through the manager's SAVE action, which
                // reads the same static slot.
                radio.savePlaylist();
                if (sameList) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
                radio.updateNowPlayingUi();
                // When the service is paused on this list, the ticker is started again, as the
                // audio receiver's Paused case does.
                if (radio.audioService != null && radio.isServicePlayingPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.ticker != null) {
                        radio.ticker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to rebuilding the list from the resource arrays. The
            // refresh progress shown by expandPlaylist stays up until PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status arrives.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            final boolean sameList;
            Playlist servicePlaylist;
            if (radio.audioService != null) {
                servicePlaylist = radio.audioService.getPlaylist();
                sameList = servicePlaylist == null || servicePlaylist.isSameAs(radio.playlist);
            } else {
                sameList = false;
            }
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode pmode = radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio72161_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(pmode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (sameList) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }
            // Progress is hidden even when the manager's slot held no playlist, so the spinner
            // cannot stay up after an expansion ends.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to update after a save.
        } else if ("com.mivorio.dev130378.app241568.Radio72161.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a status name with no PlaylistStatus
                // constant. Every status except ERROR_EXPANDING is ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
