/*
 * Applies playlist manager results to the Radio72156 activity. A loaded or expanded playlist is
 * taken from Radio72156_PlaylistManager.getCurrentPlaylist, given repeat OFF and the current
 * playlist mode, synced with the audio service and shown in the list. A not-loaded result triggers
 * expandPlaylist, whose completion comes back here as PLAYLIST_EXPANDED. Expansion results and
 * expansion errors hide the action-bar progress indicator.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Radio72156$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio72156 radio;

	public Radio72156$PlaylistManagerReceiver(Radio72156 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		boolean playlistInUse = true;

		action = intent.getAction();

		if ("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// && binds tighter than ||, so the playlist counts as not in use when there is no
			// service, or when the service holds a different non-null playlist. A service with no
			// playlist leaves it in use, and that case also guarantees audioService is non-null at
			// the setPlaylist call below.
			if (radio.audioService == null
					|| radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
				playlistInUse = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			// The mode is read before radio.playlist is replaced, so the new playlist inherits the
			// old playlist's mode, falling back to the service's mode or SEQUENTIAL.
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist loadedPlaylist = Radio72156_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio72156.syncServicePlaylist(radio, radio.playlist);
				radio.updateListAdapter(radio.getListView());
				radio.savePlaylist();

				if (playlistInUse) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}

				radio.refreshPlaybackUi();

				if (radio.audioService != null && radio.isPlayingPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					// The ticker is restarted here for a paused service because refreshPlaybackUi
					// does not touch it.
					Radio72156.startTicker(radio);
				}
			}
		} else if ("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (radio.audioService == null
					|| radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
				playlistInUse = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist expandedPlaylist = Radio72156_PlaylistManager.getCurrentPlaylist();

			if (expandedPlaylist != null) {
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio72156.syncServicePlaylist(radio, radio.playlist);
				radio.updateListAdapter(radio.getListView());

				if (playlistInUse) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
			}

			radio.hideProgressIndicator();
		} else if ("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Do nothing for now
		} else if ("com.mivorio.dev130378.app241568.Radio72156.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String errorStatus = intent
					.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");

			if (errorStatus != null) {
				// The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);

				switch (status) {
				case ERROR_EXPANDING:
					radio.hideProgressIndicator();
					break;
				default:
					break;
				}

			}
		}
	}
}
