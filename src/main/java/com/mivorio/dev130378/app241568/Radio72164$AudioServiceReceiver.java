/*
 * Turns audio service broadcasts into updates of the activity's play and pause buttons, title
 * line, seek bar and time text. Every broadcast is ignored unless the activity's playlist is the
 * one the service holds, so playback from another playlist leaves this screen alone. The activity
 * registers one instance in onStart and unregisters it in onStop, so updates arrive only between
 * those calls. Each state change also redraws the list adapter, so the row markers follow the
 * service.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio72164$AudioServiceReceiver extends BroadcastReceiver {

	final Radio72164 activity;
	
	/**
	 * Keeps the owning activity, whose package-visible fields and helpers every branch below reads
	 * and writes directly.
	 */
	public Radio72164$AudioServiceReceiver(Radio72164 parentActivity) {
		activity = parentActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
				intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException when the STATE extra is not a
				// PlaybackState name, and NullPointerException when the extra is missing.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState) {
					// Preparing shows the new title and the pause button, then resets progress to
					// zero before the first position broadcast arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
		            	if (activity.seekBar != null) {
		            		activity.seekBar.setProgress(0);
		            	}
		            	activity.setTimeText("0:00");
						break;
						
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
		            	break;
		            	
		            case Paused:
		            	activity.updatePlayPauseButtons(false);
		            	// Pausing hands the time text to the activity's ticker, which keeps it
		            	// blinking until a later state calls stopTimeBlinking.
		            	activity.startTimeBlinking();
		            	break;
		            	
		            case Stopped:
		            	activity.resetSeekBar();
		            	activity.updatePlayPauseButtons(false);
		            	activity.stopTimeBlinking();
		            	// Blanks the title after a stop unless it already reads the no-track text,
		            	// so that placeholder stays on screen.
		            	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		            		activity.setTrackTitle("");
		            	}
		            	break;
		            	
					default:
						break;
				}
	            // Runs after every handled state, so the row indicators redraw to match the
	            // service.
	            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
			}
			else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing SEEK_POSITION extra counts as position 0. Without a seek bar, only the
				// time text changes.
				if ( activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
				// A null or empty title falls back to the no-track text. A real title is blanked
				// while the service is stopped and the title line does not show the no-track text,
				// which matches the Stopped case above.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					trackTitle = "";
				}
				activity.setTrackTitle(trackTitle);
			}
			else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			}
			else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
				// An error broadcast without a message changes nothing on screen.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
