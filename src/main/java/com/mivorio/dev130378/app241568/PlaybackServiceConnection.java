/*
 * Links Radio20174 to the playback service and reconciles playlists on connect. The service is
 * stored, now-playing is refreshed, and the position blink starts if the service is paused on this
 * activity's playlist. The activity's playlist is then either given to a service that has none, or
 * replaced by the service's copy when both describe the same list, with the adapter updated to
 * match. A pending needsRestore flag then plays track 0 and is cleared.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	final Radio20174 radio;

	PlaybackServiceConnection(Radio20174 activity) {
		radio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
		radio.serviceBound = true;
		radio.refreshNowPlaying();
		// Only the Paused state starts the blink here; Playing, Stopped and Preparing do not.
		if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused)) {
			radio.startPositionBlink();
		}
		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist counts as unset, so the activity's playlist is
			// pushed in.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.setPlayMode(Radio20174.defaultFlag);
			} else if (radio.playlist.isSameAs(servicePlaylist)) {
				// On a match, the activity and the adapter switch to the service's instance so all
				// three share one object; if the lists differ, neither side is changed.
				radio.playlist = servicePlaylist;
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.setPlayMode(Radio20174.defaultFlag);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// This check runs after reconciliation, so track 0 plays once the service holds a
			// playlist; clearing the flag makes it fire once.
			if (radio.needsRestore) {
				radio.playTrack(0);
				radio.needsRestore = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
