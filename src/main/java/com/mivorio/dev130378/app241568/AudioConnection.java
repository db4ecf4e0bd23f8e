package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Radio20169 and makes its playlist and the activity's agree.
 */
final class AudioConnection implements ServiceConnection
{
	final Radio20169 radio;

	AudioConnection(Radio20169 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be this app's ServiceBinder, so the service must be bound in this
		// process.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// A paused service playing this list brings the blinking paused time back.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.startPositionTicker();
		}
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			// When the service already holds this playlist, the activity takes the service's
			// instance so both share one object.
			if (serviceList != null && serviceList.size() != 0)
			{
				// When the lists differ, each side keeps its own, and the service goes on playing
				// its list.
				if (radio.playlist.isSameAs(serviceList))
				{
					radio.playlist = serviceList;
					// Notified so the service's listeners see the shared instance.
					radio.audioService.notifyPlaylistChanged();
					PlaylistAdapter pa = (PlaylistAdapter) radio.getListAdapter();
					if (pa != null)
					{
						pa.setPlaylist(serviceList);
					}
				}
			}
			else
			{
				// A service with a null or empty list takes the activity's list.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
			}
			// The first track plays once, and only after the service holds the playlist; without a
			// playlist the pending play waits.
			if (radio.initialSyncPending)
			{
				radio.playTrack(0);
				radio.initialSyncPending = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
	}
}
