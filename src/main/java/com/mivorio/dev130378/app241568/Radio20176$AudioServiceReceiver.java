/*
 * Turns broadcasts from the playback service into updates of the list activity's buttons, title,
 * time text and rows. The activity creates it with itself in onStart and unregisters it in onStop.
 * Every broadcast is dropped unless the activity's playlist matches the service's, so a service
 * playing another playlist never changes this screen. State broadcasts switch the play and pause
 * buttons and the time blinking, position broadcasts move the seek bar and time, and text and
 * error broadcasts replace the title through setTrackTitle.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio20176$AudioServiceReceiver extends BroadcastReceiver {
	final Radio20176 activity;

	public Radio20176$AudioServiceReceiver(Radio20176 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final Radio20176 activity = this.activity;
		// isPlayingPlaylist needs both a bound service and a playlist, so nothing is handled
		// before the service connects or the playlist arrives.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
				intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
				
				// The state extra must be the exact name of a PlaybackState constant; a missing or
				// unknown name makes valueOf throw.
				PlaybackState serviceState = PlaybackState.valueOf(state);
				switch (serviceState) {
					case Paused:
						Radio20176.setPlayPauseState(activity, false);
						// A pause keeps the position, so the time text blinks instead of being
						// reset.
						Radio20176.startTimeBlink(activity);
						break;
						
					case Playing:
						activity.refreshPlaybackUi();
						Radio20176.setPlayPauseState(activity, true);
						Radio20176.stopTimeBlink(activity);
						break;
						
					case Stopped:
						Radio20176.resetProgress(activity);
						Radio20176.setPlayPauseState(activity, false);
						Radio20176.stopTimeBlink(activity);
						
				    	// The title is blanked only when it is not already the no-track text, so
				    	// that text stays visible after a stop.
				    	if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				    		activity.setTrackTitle("");
				    	}

						break;
						
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Radio20176.setPlayPauseState(activity, true);
						Radio20176.stopTimeBlink(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						Radio20176.updateTimeText(activity, "0:00");
						break;
						
					default:
						break;
				}

				// The rows are redrawn after every state broadcast, including states the switch
				// ignores.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// With a seek bar the position moves both the bar and the time text; without
					// one only the text changes.
					final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					Radio20176.updateTimeText(activity, Radio20176.formatTime(seekPosition));
				} else {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					Radio20176.updateTimeText(activity, Radio20176.formatTime(seekPosition));
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
				
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlaybackState currentState = activity.audioService.getState();
						// Text arriving while the service is stopped is blanked unless the title
						// already reads no track; for example a stopped service with the title
						// Station A gets an empty title instead of the new text.
						if ((currentState == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
							nowPlayingText = "";
						}
					}
				}
				
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
				// An error without a message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
			
		}
    	
	}
}
