/*
 * Links Radio20175 to the playback service and reconciles playlists on connect. The service is
 * stored, the playback UI is refreshed, and the ticker restarts if the service is paused on this
 * activity's playlist. The activity's playlist is then either given to a service that has none, or
 * replaced by the service's copy when both describe the same list, with the adapter updated to
 * match. A pending sync flag then starts track 0 and is cleared.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackServiceConnection implements ServiceConnection {

	final Radio20175 radio;

	AltPlaybackServiceConnection(Radio20175 activity) {
		radio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		radio.audioService = ((AudioService) ((ServiceBinder) binder)
				.getService());
		radio.serviceBound = true;
		radio.refreshPlaybackUi();
		// Only the Paused state restarts the ticker here; Playing, Stopped and Preparing do not.
		if ((radio.audioService != null)
				&& (radio.isServicePlayingPlaylist())
				&& (radio.audioService.getState() == PlaybackState.Paused)) {
			radio.ticker.start();
		}
		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist counts as unset, so the activity's playlist is
			// pushed in.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
				radio.audioService
						.setPlayMode(Radio20175.enabled);
			} else if (radio.playlist.isSameAs(servicePlaylist)) {
				// On a match, the activity and the adapter switch to the service's instance so all
				// three share one object; if the lists differ, neither side is changed.
				radio.playlist = servicePlaylist;
				radio.audioService.notifyPlaylistChanged();
				radio.audioService
						.setPlayMode(Radio20175.enabled);
				PlaylistAdapter adapter = (PlaylistAdapter) radio
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// This check runs after reconciliation, so track 0 starts once the service holds a
			// playlist; clearing the flag makes it fire once.
			if (radio.playlistNeedsSync) {
				radio.playTrackAt(0);
				radio.playlistNeedsSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
