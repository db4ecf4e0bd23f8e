/*
 * Applies the playlist manager's broadcasts to the Radio72153 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED take the manager's current playlist, give it repeat OFF and the current
 * shuffle mode, sync it into the audio service and redraw the list. PLAYLIST_NOT_LOADED falls back
 * to expanding the list from resources. An ERROR carrying ERROR_EXPANDING hides the refresh
 * spinner.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72153$PlaylistManagerReceiver extends BroadcastReceiver {
final Radio72153 activity;
	
	public Radio72153$PlaylistManagerReceiver(Radio72153 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
 
			// This is computed before activity.playlist is replaced, so it compares the service's
			// list with the old one. It is also true when the service has no playlist yet.
			boolean playlistIsPlaying = (activity.audioService != null) &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSameAs(activity.playlist));
		    
			// getPlaylistMode still reads the old playlist here, so the shuffle mode carries over
			// to the new list, while repeat is reset to OFF.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = activity.getPlaylistMode();

			Playlist playlist = Radio72153_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playMode);

				// Make sure the active playlist matches the current list
				activity.syncPlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				// Only a loaded list is saved here; an expansion asks the manager to save through
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				if (playlistIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				
				activity.updateNowPlaying();

				// Restores the time blink when the list arrives while the service is paused on it.
				if (activity.audioService != null && activity.isPlaybackActive() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}

			}
			
		} else if ("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved file could be used, so the list is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean playlistIsPlaying = (activity.audioService != null) &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSameAs(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = activity.getPlaylistMode();

			Playlist playlist = Radio72153_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playMode);

				// Make sure the active playlist matches the current list
				activity.syncPlaylist(activity.playlist);

				activity.updateList(activity.getListView());

				if (playlistIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				
				activity.updateNowPlaying();

			} 

			// The spinner is hidden even when the manager produced no playlist.
			activity.hideRefreshSpinner();

		} else if ("com.mivorio.dev130378.app241568.Radio72153.PlaylistManager.broadcast.ERROR".equals(action)) { 
			String statusString = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
			
			if (statusString != null) {
				// A status name that is not a PlaylistStatus constant makes valueOf throw. Only
				// ERROR_EXPANDING has an effect here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				  case ERROR_EXPANDING:
					 activity.hideRefreshSpinner();
					 break;
				  default: // Ignore
					 break;
				}
			}		
		}
	}
	
}
