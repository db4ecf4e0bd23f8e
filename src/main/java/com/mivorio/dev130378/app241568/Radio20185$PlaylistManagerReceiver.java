/*
 * Reacts to the playlist manager service's broadcasts. After a saved playlist is loaded or a
 * resource playlist is expanded, it takes the result from
 * Radio20185_PlaylistManager.getCurrentPlaylist(), installs it as the activity's playlist and
 * refreshes the list view. The new list is pushed to the audio service when the service had no
 * list, or was playing one that isSameAs the old list. A failed load falls back to
 * expandPlaylist(). A finished expansion and an ERROR_EXPANDING status both hide the refresh
 * spinner.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20185$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio20185 radio;

    public Radio20185$PlaylistManagerReceiver(Radio20185 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before radio.playlist is replaced, because it has to compare the
            // service's list with the list that was shown before the reload.
            boolean wasPlayingCurrentList = false;
            if (radio.audioService != null) {
                Playlist playingList = radio.audioService.getPlaylist();
                wasPlayingCurrentList = (playingList == null
                        || playingList.isSameAs(radio.playlist));
            }
            // Every loaded list gets repeat mode OFF. Its playlist mode is carried over by
            // getPlaylistMode(), which still reads the old radio.playlist at this point.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist deserializedList
                    = Radio20185_PlaylistManager.getCurrentPlaylist();
            if (deserializedList != null) {
                radio.playlist = deserializedList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // radio.playlist is already the new list here, so changePlaylist compares the
                // service's list against the incoming list itself.
                Radio20185.changePlaylist(radio, radio.playlist);
                radio.refreshList(radio.getListView());
                // Only this branch saves the list again. The expanded branch below does not call
                // savePlaylist, because expandPlaylist asks the manager to save after expanding.
                radio.savePlaylist();
                if (wasPlayingCurrentList) {
                    // audioService is non-null here, because wasPlayingCurrentList can only become
                    // true inside the null check above.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.notifyPlaylistChanged();
                }
                this.radio.updateNowPlaying();
                // A paused track on this list gets its ticker restarted, so the time display
                // matches what a Paused broadcast would produce.
                if (this.radio.audioService != null && this.radio.isPlaybackActive() && this.radio.audioService
                        .getState() == PlaybackState.Paused) {
                    if (this.radio.ticker != null) {
                        this.radio.ticker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable saved list arrived, so the list is rebuilt from the resource arrays, which
            // in turn shows the refresh spinner.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // This follows the loaded branch, except that nothing is saved and the now-playing
            // views and ticker are left as they are.
            boolean wasPlayingCurrentList = false;
            if (radio.audioService != null) {
                Playlist playingList = radio.audioService.getPlaylist();
                wasPlayingCurrentList = (playingList == null
                        || playingList.isSameAs(radio.playlist));
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist deserializedList
                    = Radio20185_PlaylistManager.getCurrentPlaylist();
            if (deserializedList != null) {
                radio.playlist = deserializedList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio20185.changePlaylist(radio, radio.playlist);
                radio.refreshList(radio.getListView());
                if (wasPlayingCurrentList) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.notifyPlaylistChanged();
                }
            }
            // The spinner is hidden even when the manager supplied no list.
            this.radio.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev130378.app241568.Radio20185.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a status name that PlaylistStatus does not define.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    // Only an expansion failure has an effect: it ends the spinner that
                    // expandPlaylist showed. Other statuses are ignored.
                    case ERROR_EXPANDING: {
                        this.radio.hideRefreshProgress();
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }
}
