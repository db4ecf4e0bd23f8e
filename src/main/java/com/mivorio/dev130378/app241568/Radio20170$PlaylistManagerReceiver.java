/*
 * Applies results from Radio20170_PlaylistManager to the activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it adopts the manager's static current playlist and forces repeat OFF. It
 * keeps the activity's playback mode, syncs the playlist into the audio service and redraws the
 * list. A load also saves the playlist and refreshes the now-playing display. PLAYLIST_NOT_LOADED
 * falls back to expanding from resources, and an expansion that succeeds or fails with
 * ERROR_EXPANDING ends by hiding the refresh progress.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20170$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio20170 activity;
    
    public Radio20170$PlaylistManagerReceiver(final Radio20170 mainActivity) {
    	activity = mainActivity;
    }
    
	@Override public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
	    if ("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) == true) {
	    	// Computed before activity.playlist is replaced. It is true when the service has no
	    	// playlist or holds one isSameAs the old list, so the service is then handed the new
	    	// list as well.
	    	boolean curItemDeleted = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode loopMode = RepeatMode.OFF;
			// Read before the swap, so the mode comes from the previous playlist, otherwise from
			// the service, otherwise SEQUENTIAL.
			PlaylistMode playMode = activity.getPlaybackMode();
			Playlist pl = Radio20170_PlaylistManager.getCurrentPlaylist();
			// A null manager playlist leaves the activity's list untouched.
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(loopMode);
				activity.playlist.setPlaylistMode(playMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.savePlaylist();
				if (curItemDeleted) {
					activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.notifyPlaylistChanged();
				}
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isPlayingFromService()) {
					// A paused service gets the ticker restarted, matching what a Paused state
					// broadcast does.
					if (activity.audioService.getState() == PlaybackState.Paused) {
		        		if (activity.ticker != null) {
							activity.ticker.start();
		        		}
					}
				}
			}
	    } else if ("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) == true) {
	    	activity.expandPlaylist();
	    } else if ("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) == true) {
	    	boolean curItemDeleted = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode loopMode = RepeatMode.OFF;
			PlaylistMode playMode = activity.getPlaybackMode();
			Playlist pl = Radio20170_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(loopMode);
				activity.playlist.setPlaylistMode(playMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (curItemDeleted) {
					activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.notifyPlaylistChanged();
				}
			}
		    activity.hideProgress();
	    } else if ("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) == true) {
	    } else if ("com.mivorio.dev130378.app241568.Radio20170.PlaylistManager.broadcast.ERROR".equals(action) == true) {
	    	String statusName = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
	    	if (statusName != null) {
	    		// valueOf throws for a status name that is not a PlaylistStatus constant.
	    		PlaylistStatus status = PlaylistStatus.valueOf(statusName);
	    		switch(status) {
		    	case ERROR_EXPANDING:
		    		activity.hideProgress();
		    		break;
		    	default:
		    		break;
	    		}
	    	}
	    }
	}
};
