/*
 * Mirrors the audio service's broadcasts onto the Radio72153 screen; Radio72153 registers it in
 * onStart and unregisters it in onStop. Every broadcast is ignored unless isPlaybackActive,
 * meaning the activity's playlist is the one the service is playing. STATE_CHANGED is parsed into
 * a PlaybackState and drives the play/pause buttons, the paused time blink and the progress reset,
 * and then the list is redrawn. POSITION_CHANGED moves the seek bar and time text,
 * NOW_PLAYING_TEXT_CHANGED sets the title line, and ERROR shows its message there.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio72153$AudioServiceReceiver extends BroadcastReceiver {
final Radio72153 activity;
	
	public Radio72153$AudioServiceReceiver(Radio72153 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		String message = null;

		// Broadcasts about another playlist must not touch this screen, so all handling sits
		// behind this check.
		if (activity.isPlaybackActive()) {
			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
			
			String playerStateName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
			
			// A missing state extra makes valueOf throw NullPointerException, and a name that is
			// not a PlaybackState constant makes it throw IllegalArgumentException.
			PlaybackState state = PlaybackState.valueOf(playerStateName); 
			switch (state) {
 				case Preparing: {
					if (activity.audioService != null) {						
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
					    activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				}						
				case Playing: {
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				}
				case Paused: {
					activity.updatePlayPauseButtons(false);
					// Only Paused starts the blink ticker; Preparing, Playing and Stopped all stop
					// it.
					activity.startTimeBlink();
   			    	break;
 				}
				case Stopped: {
				    // Restore initial settings...
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// Stopped clears the title unless it already shows the no_track text, so that
					// message stays visible.
					if (activity.statusText != null && 
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
 					    activity.setTrackTitle("");
					}
					break;
  				}
				default:
					break;
			}
				// The rows are redrawn so that their indicators follow the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
 					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is null after onStop until resetProgress looks it up again; the
				// time text is still updated without it.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
 					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int time = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(time));
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
			    // An empty title becomes the no_track text. A real title is blanked when the
			    // service is stopped and the title is not already no_track, so a stopped player
			    // shows no stale title.
			    if ((trackTitle == null) || (trackTitle.length() == 0)) {
			    	trackTitle = activity.getString(R.string.no_track);
			    } else if (activity.audioService != null &&
			    		activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null && 
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
			    	trackTitle = "";
			    }
		    	activity.setTrackTitle(trackTitle);
			} else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
			    message = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
			    if (message != null) {
			    	activity.setTrackTitle(message);
			    }
			}
		}

	}
}
