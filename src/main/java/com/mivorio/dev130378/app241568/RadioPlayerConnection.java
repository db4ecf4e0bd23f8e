package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection implements ServiceConnection {
	final Radio72167 radio;

	RadioPlayerConnection(final Radio72167 caller) {
		this.radio = caller;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder is assumed to be a ServiceBinder that returns an AudioService; any other
		// binder throws ClassCastException.
		AudioService audioService = (AudioService)((ServiceBinder)service).getService();
		radio.audioService = audioService;
		radio.bound = true;
		radio.ensureUiReady();
		radio.updateNowPlaying();

		// A track that the service holds paused for this screen makes the time blink as soon as the
		// screen connects.
		if(radio.audioService != null && radio.isPlaylistActive()) {
			PlaybackState state = radio.audioService.getState();
			if(state == PlaybackState.Paused) {
				radio.ticker.start();
			}
		}

		Playlist servicePlaylist;
		PlaylistAdapter adapter;
		if(radio.playlist != null && radio.audioService != null) {
			servicePlaylist = radio.audioService.getPlaylist();
			// An empty or null service playlist takes this screen's playlist.
			if(servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.setRepeatMode(radio.getDefaultRepeatMode());
			} else if(radio.playlist.isSameAs(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.setRepeatMode(radio.getDefaultRepeatMode());
				adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// A pending sync plays the first track, and its flag is cleared, only after
			// the playlists are settled.
			if(radio.needsSync) {
				radio.playTrackAt(0);
				radio.needsSync = false;
			}
		}

	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.bound = false;
	}
}
