/*
 * Reacts to broadcasts from Radio72167_PlaylistManager about loading and expanding the radio
 * playlist. After a load or an expansion it takes the manager's static playlist, resets repeat to
 * OFF, reapplies the current shuffle mode, hands the list to the service and refreshes the list
 * view. A failed load starts an expansion instead, and an expansion error only hides the refresh
 * spinner.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72167$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio72167 radio;

	public Radio72167$PlaylistManagerReceiver(final Radio72167 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Evaluated before radio.playlist is replaced, so it compares the service with the old
			// list: true when a service exists and its playlist is either null or isSameAs the
			// activity's list, false when the service is absent or plays a different list.
			boolean needLoad = !(radio.audioService == null
					|| radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().isSameAs(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			// The manager hands over its result through a static field; a null result leaves the
			// activity's playlist and list view unchanged.
			Playlist list = Radio72167_PlaylistManager.getPlaylist();
			if (list != null) {
				radio.playlist = list;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				// The loaded list, now carrying the repeat and shuffle modes set above, goes back
				// to the manager's file.
				radio.savePlaylistToFile();
				if (needLoad) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
				radio.updateNowPlaying();
				// A paused service restarts the ticker, matching what the Paused state broadcast
				// does.
				if (radio.audioService != null && radio.isPlaylistActive()) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
						if (radio.ticker != null) {
							radio.ticker.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A failed load falls back to building the playlist from the resource arrays through
			// an expansion.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean needLoad = !(radio.audioService == null
					|| radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().isSameAs(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist list = Radio72167_PlaylistManager.getPlaylist();
			// Same install steps as a load, except that nothing is saved here and the paused
			// ticker is not restarted.
			if (list != null) {
				radio.playlist = list;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if (needLoad) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is hidden even when the manager produced no playlist, so a failed
			// expansion does not leave it running.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev130378.app241568.Radio72167.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException when the STATUS extra is not the name of
				// a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
