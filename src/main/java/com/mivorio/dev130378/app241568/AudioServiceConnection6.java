/*
 * Manages Radio72159's binding to the audio service. On connect it stores the service, refreshes
 * the now-playing UI, starts the time blink if this playlist is paused, reconciles the activity's
 * playlist with the service's, and plays track 0 if an auto-scroll was pending. On disconnect only
 * the bound flag is cleared, and audioService keeps its last value.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
	
	final Radio72159 radio;
	
	AudioServiceConnection6(Radio72159 radio) {
		this.radio = radio;
	}

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
    	radio.updateNowPlayingUi();
        // The blink starts only when the service is paused on this activity's own playlist.
        if (radio.audioService != null
        		&& radio.isPlayingThisPlaylist()
        		&& radio.audioService.getState() == PlaybackState.Paused) {
        	radio.startTimeBlink();
        }
    	if (radio.playlist != null && radio.audioService != null) {
    		//re-attach pending playlist
    		Playlist service_list = radio.audioService.getPlaylist();
            // A non-empty service playlist is kept: if isSameAs matches, the activity adopts the
            // service's instance and pushes it into the adapter; otherwise neither list changes.
            if (service_list != null && service_list.size() != 0) {
            	//service already has list
            	if (radio.playlist.isSameAs(service_list)) {
            		//service has different list
            		radio.playlist = service_list;
            		radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setPlayMode(Radio72159.firstRunFlag);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                    	adapter.setPlaylist(service_list);
                    }
            	}
            }else {
            	//service doesn't have list, hand it ours
        		radio.audioService.setPlaylist(radio.playlist);
        		radio.audioService.notifyPlaylistChanged();
                radio.audioService.setPlayMode(Radio72159.firstRunFlag);
            }
        	// Track 0 starts only after the playlist has been reconciled, and the flag is then
        	// cleared so one pending request plays once.
        	if (radio.pendingAutoScroll) {
				radio.playTrack(0);
				radio.pendingAutoScroll = false;
        	}
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        radio.serviceBound = false;
    }
}
