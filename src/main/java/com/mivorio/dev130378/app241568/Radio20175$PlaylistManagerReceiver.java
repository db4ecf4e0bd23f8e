/*
 * Reacts to the playlist manager service's broadcasts for the radio screen. When a playlist has
 * been loaded or expanded, it takes the manager's current playlist, sets repeat to OFF and the
 * screen's playlist mode on it, passes it to the audio service and redraws the list; after a load
 * it also saves the playlist and refreshes the controls. A failed load starts an expansion
 * instead, and the progress indicator is hidden when expansion ends or an ERROR_EXPANDING status
 * arrives.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20175$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio20175 radio;

	public Radio20175$PlaylistManagerReceiver(Radio20175 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is swapped: true when the service has no playlist or
			// has the one being replaced, and only then is the service switched to the new list
			// below.
			boolean isServicePlayback = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null)
					|| (radio.audioService.getPlaylist().isSameAs(radio.playlist)));

			// Repeat is reset to OFF on every reload; the playlist mode carries over from the old
			// playlist, else the service, else SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist newPlaylist = Radio20175_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the screen's playlist and list unchanged.
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());

				// savePlaylist republishes the playlist to the manager and asks it to write the
				// JSON file.
				radio.savePlaylist();
				if (isServicePlayback) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
				radio.refreshPlaybackUi();
				// When playback on this playlist is already paused, the ticker is restarted, which
				// refreshPlaybackUi does not do.
				if ((radio.audioService != null) && (radio.isServicePlayingPlaylist())) {
					if ((radio.audioService.getState() == PlaybackState.Paused)
							&& (radio.ticker != null)) {
						radio.ticker.start();
					}
				}
			}
		} else if ("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be loaded, so it is rebuilt from the resource arrays;
			// expandPlaylist also shows the progress indicator.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isServicePlayback = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null)
					|| (radio.audioService.getPlaylist().isSameAs(radio.playlist)));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist newPlaylist = Radio20175_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());

				if (isServicePlayback) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
			}
			// Hidden even when the manager returned no playlist, so the spinner started by
			// expandPlaylist is always removed.
			radio.hideProgressIndicator();
		} else if ("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev130378.app241568.Radio20175.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
			if(statusString != null) {
				// Enum valueOf throws if STATUS is not a PlaylistStatus name; ERROR_EXPANDING is
				// acted on because expansion is what shows the progress indicator.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
