/*
 * Applies the playlist manager service's results to the activity. LOADED and EXPANDED both take
 * the manager's static current playlist, force repeat OFF, keep the activity's play order, hand
 * the playlist to the audio service and refill the list. LOADED also saves the playlist and
 * refreshes the now-playing views. NOT_LOADED starts an expansion from resources. EXPANDED, and an
 * ERROR carrying ERROR_EXPANDING, both hide the refresh spinner.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio20173$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio20173 activity;

	public Radio20173$PlaylistManagerReceiver(Radio20173 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one. It is true when the service has no playlist or is playing the old
			// one, and only then is the new list pushed into the service below.
			boolean stopOld = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().isSameAs(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playOrder = activity.getPlaylistMode();

			// A null playlist leaves the activity, the list and the service as they were.
			Playlist playlist = Radio20173_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playOrder);
				// Called before populateList, so the new list already carries the service's
				// current index and playback state when its rows are drawn.
				activity.attachPlaylistToService(activity.playlist);
				ListView listView = activity.getListView();
				activity.populateList(listView);
				activity.savePlaylist();
				// if tracks were playing when list was refreshed
				if (stopOld) {
					activity.audioService.setPlaylist(playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateNowPlaying();
				// The time blink is restarted for a paused service, so the display blinks again
				// after the list is reloaded.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.ticker != null) {
							activity.ticker.start();
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			.equals(action)) {
			// With no usable saved playlist, the playlist is rebuilt from the bundled resource
			// arrays.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			.equals(action)) {

			boolean stopOld = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().isSameAs(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playOrder = activity.getPlaylistMode();

			Playlist playlist = Radio20173_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playOrder);
				activity.attachPlaylistToService(activity.playlist);
				ListView listView = activity.getListView();
				activity.populateList(listView);
				// if tracks were playing when list was refreshed
				if (stopOld) {
					activity.audioService.setPlaylist(playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.PLAYLIST_SAVED"
			.equals(action)) {
		}
		else if ("com.mivorio.dev130378.app241568.Radio20173.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText =
				intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws if the STATUS extra is not a PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING :
					activity.hideRefreshProgress();
					break;
				default:
				}
			}
		}
	}
}
