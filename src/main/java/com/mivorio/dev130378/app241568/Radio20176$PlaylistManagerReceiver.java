/*
 * Applies the results of the playlist manager service to the list activity. On a loaded or
 * expanded playlist it takes the manager's current playlist, gives it the default repeat mode and
 * the activity's playlist mode, moves the playback service's selection onto it and rebinds the
 * list. If the service held the old playlist or none, the new one is handed to it as well. A
 * failed load starts an expansion, and an expansion result or expansion error removes the refresh
 * spinner.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20176$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio20176 activity;

	public Radio20176$PlaylistManagerReceiver(Radio20176 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is evaluated before the activity's playlist is replaced, so it compares the
			// service's playlist with the old one; a service holding no playlist also counts as
			// playing.
			boolean playing = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			Radio20176 activity = this.activity;
			
			RepeatMode repeatMode = Radio20176.getDefaultRepeatMode();
			// The mode is read while the old playlist is still set, so the current shuffle choice
			// carries over to the new playlist.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio20176_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio20176.syncServicePlaylist(activity, activity.playlist);
				
				Radio20176.bindListView(activity, activity.getListView());
				
				// Only a loaded playlist is saved here; the expansion request already carries a
				// save-after-expanding extra.
				activity.savePlaylist();
				
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				
				activity.refreshPlaybackUi();
				
				// A paused service keeps the time text blinking after the reload.
				if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
					Radio20176.startTimeBlink(activity);
				}
				
			}
			
		} else if ("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Without a stored playlist the activity builds one from its resource arrays and asks
			// the manager to expand it.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			Radio20176 activity = this.activity;
			
			RepeatMode repeatMode = Radio20176.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio20176_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio20176.syncServicePlaylist(activity, activity.playlist);
				
				Radio20176.bindListView(activity, activity.getListView());
				
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				
			}
			
			// The spinner is hidden even when the manager has no current playlist to offer.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev130378.app241568.Radio20176.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
			
			if (statusName != null) {
				// The status extra must name a PlaylistStatus constant or valueOf throws; only an
				// expansion error changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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
