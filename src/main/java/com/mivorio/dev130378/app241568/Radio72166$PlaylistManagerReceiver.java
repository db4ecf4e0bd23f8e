package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver used to connect to the playlist manager service 
 */
public class Radio72166$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio72166 radio;

	public Radio72166$PlaylistManagerReceiver(Radio72166 radio) {
		this.radio = radio;
	}
	
	@Override public void onReceive(Context context, Intent intent) {
		// Handle the status change.
        String action = intent.getAction();

    	if ("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// The service playlist is replaced only when it is empty or is this same playlist, so
    		// an unrelated one keeps playing.
    		boolean playlistChange = (radio.audioService != null && ((radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist))));
    		
    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlistRef = Radio72166_PlaylistManager.getPlaylist();
            
        	// Playlist updated, just load it without expanding
    		if (playlistRef != null) {
	        	radio.playlist = playlistRef;
	            radio.playlist.setRepeatMode(repeatMode);
	            radio.playlist.setPlaylistMode(playlistMode);
				
	    		// Now get the playlist to the audio service  
	    		radio.syncServicePlaylist(radio.playlist);

	        	// Refresh the list view
	            radio.populateList(radio.getListView());
	            
	            // Save the playlist away
	            radio.savePlaylist();
	            
	            if (playlistChange) {
		    		// Now get the playlist to the audio service  
	    			AudioService servicePlayer = radio.audioService;
	            	servicePlayer.setPlaylist(radio.playlist);
	            	servicePlayer.notifyPlaylistChanged();
	            }
	            
	            radio.updateNowPlaying();
				
				// Update the buttons
				if (radio.audioService != null && radio.isServicePlayingThis()) {
					// Playback already paused before the reload resumes the blinking time display.
					if (radio.audioService.getState() == PlaybackState.Paused) {
						if (radio.ticker != null) {
		                    radio.ticker.start();
		                }
					}
				}
    		}
    	} else if ("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No usable saved file exists, so the playlist is built from the packaged arrays.
        	radio.expandPlaylist();    
    		
        } else if ("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		boolean playlistChange = radio.audioService != null && ((radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));

    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlaylistMode playlistMode = radio.getPlaylistMode();
    		Playlist playlistRef = Radio72166_PlaylistManager.getPlaylist();
    		
        	// Playlist updated, just load it without expanding
    		if (playlistRef != null) {
	        	radio.playlist = playlistRef;
	            radio.playlist.setRepeatMode(repeatMode);
	            radio.playlist.setPlaylistMode(playlistMode);
				
	    		// Now get the playlist to the audio service  
	    		radio.syncServicePlaylist(radio.playlist);

	        	// Refresh the list view
	            radio.populateList(radio.getListView());
	            
	            if (playlistChange) {
		    		// Now get the playlist to the audio service  
	    			AudioService servicePlayer = radio.audioService;
	            	servicePlayer.setPlaylist(radio.playlist);
	            	servicePlayer.notifyPlaylistChanged();
	            }
    		}	
    		
            // The spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        
        } else if ("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Nothing to do here
        
        } else if ("com.mivorio.dev130378.app241568.Radio72166.PlaylistManager.broadcast.ERROR".equals(action)) {
	        // Handle errors 
	        String statusString = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
	        if (statusString != null) {
		        // valueOf throws on an unknown status name.
		        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
		        switch (status) {
		        case ERROR_EXPANDING:
		            radio.hideRefreshProgress();
		        	break;
		        	
		        default:
		        	break;
		        }
	        }
        }
	}
}
