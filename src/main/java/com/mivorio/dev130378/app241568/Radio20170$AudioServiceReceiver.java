/*
 * Turns audio service broadcasts into screen updates for Radio20170, but only while the service
 * plays the activity's own playlist. STATE_CHANGED carries a PlaybackState name. That state sets
 * the play and pause buttons, seek bar, elapsed-time text and ticker, and then the list is
 * redrawn. POSITION_CHANGED moves the seek bar and time text, while NOW_PLAYING_TEXT_CHANGED and
 * ERROR replace the track title. Radio20170 creates and registers it in onStart and unregisters it
 * in onStop.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio20170$AudioServiceReceiver extends BroadcastReceiver {
	final Radio20170 activity;
    
    public Radio20170$AudioServiceReceiver(final Radio20170 mainActivity) {
    	activity = mainActivity;
    }
    
	@Override public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
	    // Broadcasts that arrive while the service plays another playlist, or before the service
	    // is bound, are dropped entirely, so a foreign playlist never moves this screen's
	    // controls.
	    if (activity.isPlayingFromService()) {
		    if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action) == true) {
		    	String stateName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
		    	intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
		    	// valueOf throws IllegalArgumentException for an unknown name and
		    	// NullPointerException when the STATE extra is missing.
		    	PlaybackState state = PlaybackState.valueOf(stateName);
		    	switch(state) {
		    	// Preparing shows the service's title and resets the bar and clock to zero before
		    	// the new track reports any position.
		    	case Preparing:
			        if (activity.audioService != null) {
			        	activity.setTrackTitle(activity.audioService.getNowPlayingText());
			    	}
			        activity.updatePlayButtons(true);
					// Every state except Paused stops the ticker and makes sure the time view is
					// visible; Paused instead starts the ticker.
					if (activity.ticker != null) {
						if (activity.timeCurrentView != null) {
							activity.ticker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
		    		break;
				case Playing:
					activity.updateNowPlaying();
			        activity.updatePlayButtons(true);
					if (activity.ticker != null) {
						if (activity.timeCurrentView != null) {
							activity.ticker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
				        }
					}
					break;
				case Paused:
			        activity.updatePlayButtons(false);
					if (activity.ticker != null) {
						activity.ticker.start();
					}
					break;
				case Stopped:
					// onStop nulls seekBar, so it is looked up again here before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
			        activity.updatePlayButtons(false);
					if (activity.ticker != null) {
						if (activity.timeCurrentView != null) {
							activity.ticker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked only when it is not already the no_track placeholder,
					// so that placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
		    	}
	        	// Rows are redrawn after every state change so the list reflects the new state.
	        	BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
	        	if (listAdapter != null) {
	        		listAdapter.notifyDataSetChanged();
	        	}
		    } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action) == true) {
		    	if (activity.seekBar != null) {
			    	// Without a seek bar only the time text follows the position; in both branches
			    	// a missing extra reads as 0.
			    	int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(Radio20170.ticksToTimeString(seekPosition));
		    	} else {
			    	int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.setTimeText(Radio20170.ticksToTimeString(seekPosition));		    		
		    	}
		    } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		    	String text = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
		    	// An empty text becomes the no_track placeholder; a real text that arrives while
		    	// the service is stopped is blanked unless the title already shows that
		    	// placeholder.
		    	if (text == null || text.length() == 0) {
		    		text = activity.getString(R.string.no_track);
		    	} else if (activity.audioService != null  && activity.audioService.getState() == PlaybackState.Stopped &&
		    			activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		    		text = "";
		    	}
		    	activity.setTrackTitle(text);
		    } else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
		    	// Track changes need no handling here.
		    } else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
		    	
		    	String text = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
		    	// An error without a message leaves the title unchanged.
		    	if (text != null) {
		    		activity.setTrackTitle(text);
		    	}
		    }
	    }
	}
};
