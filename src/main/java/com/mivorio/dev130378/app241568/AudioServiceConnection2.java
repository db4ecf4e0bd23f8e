/*
 * Connects a Radio20172 screen to the audio service: it stores the service, sets serviceBound,
 * refreshes the now-playing view and restarts the ticker if a playlist is paused there. The
 * service is handed the screen's playlist when it has none or an empty one. If it holds an equal
 * playlist, the screen takes the service's instance and the list adapter is pointed at it. With
 * needsSync set, track 0 starts and the flag is cleared. On disconnect only serviceBound is reset.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection
{
	final Radio20172 radio;
	
	AudioServiceConnection2(Radio20172 radio)
	{
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		ServiceBinder binder = (ServiceBinder)service;
		
		radio.audioService = (AudioService)binder.getService();
		radio.serviceBound = true;
		
		radio.updateNowPlaying();
		
		if (radio.audioService != null && radio.isPlayingPlaylist())
		{
			PlaybackState playbackState = radio.audioService.getState();
			
			if (playbackState == PlaybackState.Paused)
			{
				radio.startTicker();
			}
		}
		
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			
			if (playlist == null || playlist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.setPlayMode(Radio20172.showingInfoOnly);
			}
			else 
			{
				// When the playlists differ, both sides keep their own and the play mode is not
				// set.
				if (radio.playlist.isSameAs(playlist))
				{
					radio.playlist = playlist;
					
	        		radio.audioService.notifyPlaylistChanged();
	        		radio.audioService.setPlayMode(Radio20172.showingInfoOnly);
	        		
	        		PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
	                
	                if (playlistAdapter != null)
	                {
	                	playlistAdapter.setPlaylist(playlist);
	                }
				}
			}
			
 			
 			if (radio.needsSync)
 			{
				radio.playTrack(0);
				radio.needsSync = false;
 			}
		}
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBound = false;
	}
}
