/*
 * Connects Radio72158 to the audio playback service. On connect it stores the service, sets
 * serviceBound and refreshes the UI, starting the ticker if the service is paused on this screen's
 * playlist. It then reconciles playlists, adopting a non-empty service playlist that isSameAs the
 * local one or otherwise giving the local one to the service, and plays track 0 if a restore is
 * pending. Disconnect clears serviceBound only.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
	final Radio72158 radio;

	PlayerServiceConnectionB(Radio72158 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		AudioService audioService =  (AudioService)((ServiceBinder)binder).getService();
		this.radio.audioService = audioService;
		this.radio.serviceBound = true;
		this.radio.refreshPlaybackUi();
		if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
			this.radio.startTicker();
		}

		if(this.radio.playlist != null && this.radio.audioService != null) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// An empty or null service playlist means the local playlist is installed and the
			// service is told it changed.
			if(servicePlaylist != null && servicePlaylist.size() != 0) {
				// Only a matching playlist is adopted. A non-empty playlist that differs is left
				// alone on both sides.
				if(this.radio.playlist.isSameAs(servicePlaylist)) {
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.notifyPlaylistChanged();
					this.radio.audioService.setRepeatMode(this.radio.getRepeatMode());
					Radio72158 radio = this.radio;
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
					if(playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.notifyPlaylistChanged();
				this.radio.audioService.setRepeatMode(this.radio.getRepeatMode());
			}
			// The pending restore starts track 0 once and the flag is then cleared, so a later
			// reconnect does not replay it; without a local playlist this check is never reached.
			if(this.radio.restoreSelectionPending) {
				this.radio.playTrack(0);
				this.radio.restoreSelectionPending = false;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceBound = false;
	}
}
