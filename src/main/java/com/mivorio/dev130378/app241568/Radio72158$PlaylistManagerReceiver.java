/*
 * Reacts to broadcasts from Radio72158_PlaylistManager, which hands playlists back through its
 * static current playlist rather than through the intent. On LOADED or EXPANDED the activity
 * adopts that playlist, reapplies its own repeat and playlist modes, passes it to the audio
 * service and refills the list; a loaded playlist is also saved again, while expansion ends the
 * refresh progress. NOT_LOADED starts a fresh expansion. ERROR hides the progress only when its
 * status extra is ERROR_EXPANDING.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72158$PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Activity whose playlist, list and service reference get replaced; set once in the
		 * constructor.
		 */
		final Radio72158 radio;
		
		public Radio72158$PlaylistManagerReceiver(Radio72158 radio) {
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced: true when the service has no
				// playlist or holds one matching the old activity playlist, so the service follows
				// the activity to the new list.
				boolean mustMigrate = radio.audioService != null
						&& (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSameAs(radio.playlist));

				// Modes are read before the field changes because getPlaylistMode reads from the
				// current playlist; the new playlist then inherits them.
				RepeatMode mode = radio.getRepeatMode();
				PlaylistMode playMode = radio.getPlaylistMode();
				Playlist loadedPlaylist = Radio72158_PlaylistManager
						.getCurrentPlaylist();

				// A null current playlist leaves the activity as it was.
				if (loadedPlaylist != null) {
					radio.playlist = loadedPlaylist;
					radio.playlist.setRepeatMode(mode);
					radio.playlist.setPlaylistMode(playMode);

					// Keeps the service's current item when the service holds an equivalent
					// playlist, and copies the service's playback state across.
					radio.migrateServicePlaylist(radio.playlist);

					radio.populateList(radio.getListView());

					// Saving also stores the adopted playlist back as the manager's static current
					// playlist.
					radio.savePlaylist();

					if (mustMigrate) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}

					radio.refreshPlaybackUi();

					// A paused playback of this playlist restarts the ticker, since
					// refreshPlaybackUi does not.
					if (radio.audioService != null && radio.isPlayingPlaylist()
							&& radio.audioService.getState() == PlaybackState.Paused) {
						radio.startTicker();
					}
				}
			} else if ("com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No stored playlist could be used, so a new one is built and expanded from the
				// track resources.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean mustMigrate = radio.audioService != null
						&& (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSameAs(radio.playlist));

				RepeatMode mode = radio.getRepeatMode();
				PlaylistMode playMode = radio.getPlaylistMode();
				Playlist loadedPlaylist = Radio72158_PlaylistManager
						.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					radio.playlist = loadedPlaylist;
					radio.playlist.setRepeatMode(mode);
					radio.playlist.setPlaylistMode(playMode);

					radio.migrateServicePlaylist(radio.playlist);

					radio.populateList(radio.getListView());

					if (mustMigrate) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
				}

				// Progress is hidden even when no playlist came back, ending the indicator that
				// expandPlaylist turned on.
				radio.hideProgressAction();
			} else if (!"com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.mivorio.dev130378.app241568.Radio72158.PlaylistManager.broadcast.ERROR".equals(action)) {
				// A missing or unknown status string leaves status null and nothing happens.
				String statusString = intent
						.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
				PlaylistStatus status = null;
				if (statusString != null) {
					try {
						status = PlaylistStatus.valueOf(statusString);
					} catch (IllegalArgumentException e) {
						status = null;
					}
				}
				if (status != null) {
					switch (status) {
						case ERROR_EXPANDING:
							radio.hideProgressAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}
