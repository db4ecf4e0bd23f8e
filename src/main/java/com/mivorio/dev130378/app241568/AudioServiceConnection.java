/*
 * Wires a Radio20171 screen to the audio service once the connection comes up. It stores the
 * service and sets isBound, refreshes the now-playing view, and restarts the ticker when a
 * playlist is paused in the service. It then reconciles playlists: a service with no playlist or
 * an empty one gets the screen's, while an equal one replaces the screen's own, so both share one
 * instance. A pending restore then plays track 0 and is cleared. Disconnection only clears
 * isBound.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	final Radio20171 radio;
	
	AudioServiceConnection(Radio20171 radio)
	{
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		ServiceBinder binder = (ServiceBinder)service;
		
		radio.audioService = (AudioService)binder.getService();
		radio.isBound = true;
		
		radio.updateNowPlaying();
		
		if (radio.audioService != null && radio.isPlayingPlaylist())
		{
			PlaybackState playbackState = radio.audioService.getState();
			
			if (playbackState == PlaybackState.Paused)
			{
				// A playlist paused in the service gets its blinking paused time back on reconnect.
				radio.ticker.start();
			}
		}
		
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			
			if (playlist == null || playlist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.setPlayMode(Radio20171.sEnabled);
			}
			else 
			{
				// A different non-empty playlist in the service is left alone, and the screen
				// keeps its own list and adapter.
				if (radio.playlist.isSameAs(playlist))
				{
					radio.playlist = playlist;
					
	        		radio.audioService.notifyPlaylistChanged();
	        		radio.audioService.setPlayMode(Radio20171.sEnabled);
	        		
	        		PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
	                
	                if (playlistAdapter != null)
	                {
	                	playlistAdapter.setPlaylist(playlist);
	                }
				}
			}
			
 			
 			// This runs only when the screen holds a playlist and the service is set, so
 			// restorePending stays true otherwise.
 			if (radio.restorePending)
 			{
				radio.playTrack(0);
				radio.restorePending = false;
 			}
		}
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.isBound = false;
	}
}
