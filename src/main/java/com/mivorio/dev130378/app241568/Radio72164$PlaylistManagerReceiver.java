/*
 * Reacts to the playlist manager service's load, expand and error broadcasts by installing the
 * finished playlist into the activity. The new playlist is read from the manager's static current
 * playlist, not from the intent. It is given repeat mode OFF and the activity's current playlist
 * mode, then synced to the audio service and shown in the list. When a load fails, the receiver
 * starts an expansion, whose result comes back later as PLAYLIST_EXPANDED. The refresh spinner is
 * hidden when expansion finishes or reports ERROR_EXPANDING.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72164$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio72164 activity;
	
	public Radio72164$PlaylistManagerReceiver(Radio72164 parentActivity) {
		activity = parentActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before activity.playlist is replaced, so it is true when the service has
			// no playlist or holds the old one. Only in that case is the service handed the new
			// playlist below.
			boolean serviceIsMe = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so the old playlist's mode (or the service's, when there is no
			// playlist) carries over to the loaded one.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio72164_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) 
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				// Writes the freshly loaded playlist back to its file through the manager, which
				// takes it from the static slot.
				activity.savePlaylist();
				if (serviceIsMe) {
	    			activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.notifyPlaylistChanged();
	    		}
				activity.refreshPlaybackUi();
				if (activity.audioService != null) {
					// refreshPlaybackUi does not start blinking, so a paused service playing this
					// playlist restarts the blinking time here.
					if (activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							activity.startTimeBlinking();
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceIsMe = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Radio72164_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) 
			{
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				if (serviceIsMe) {
	    			activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.notifyPlaylistChanged();
	    		}
			}
			// Sits outside the null check, so the spinner is cleared even when the manager
			// produced no playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		}
		else if ("com.mivorio.dev130378.app241568.Radio72164.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if STATUS is not a PlaylistStatus name. Of all the statuses, only
				// ERROR_EXPANDING has an effect, which is clearing the spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
						
					default:
						break;
				}
			}
		}
	}

}
