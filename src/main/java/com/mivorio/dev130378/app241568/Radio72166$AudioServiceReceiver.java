/*
 * Relays playback broadcasts from the audio service into the activity's player controls. Every
 * broadcast is ignored unless the activity's playlist is the one the service is playing. State
 * changes then toggle play and pause, reset or blink the time display and refresh the list.
 * Position, now-playing text and error broadcasts update the seek bar, time text or title. It
 * reads and writes the activity's package-visible fields directly, so it keeps the activity
 * reference it was built with.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Broadcast receiver that gets updates from the service directly
 */
public class Radio72166$AudioServiceReceiver extends BroadcastReceiver {
	final Radio72166 radio;
	
	public Radio72166$AudioServiceReceiver(Radio72166 radio) {
		this.radio = radio;
	}

	@Override public void onReceive(Context context, Intent intent) {
        // Handle the status change.
        String action = intent.getAction();

        // isServicePlayingThis is false when audioService or playlist is null, so every action is
        // also dropped before the service connects or before a playlist is loaded.
        if (!radio.isServicePlayingThis()) {
        	// We are not playing this playlist (which could be from another function of media module)
        } else if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
        	String stateName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
        	intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
        	// Enum.valueOf throws on a null or unknown name, so the STATE extra must carry an
        	// exact PlaybackState constant name.
        	switch (PlaybackState.valueOf(stateName)) {
	    		case Preparing:
	    			// Buffering starts if track changes or user pushes the play button
	    			if (radio.audioService != null) {
		    			radio.setTrackTitle(radio.audioService.getNowPlayingText());
	    			}
					// Preparing and Playing both show the pause button; stopping the ticker and
					// forcing the time view visible ends any blinking left over from a Paused
					// state.
					radio.updatePlayPauseButtons(true);
					if (radio.ticker != null && radio.timeCurrentView != null) {
	                    radio.ticker.stop();
	                    radio.timeCurrentView.setVisibility(View.VISIBLE);
	                }
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
			    	break;

	    		case Playing:
	                radio.updateNowPlaying();	
                    radio.updatePlayPauseButtons(true);
                    if (radio.ticker != null && radio.timeCurrentView != null) {
                    	radio.ticker.stop();
                    	radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
	    			break;

	    		case Paused:
	    			radio.updatePlayPauseButtons(false);
                    if (radio.ticker != null) {
                        // The ticker keeps blinking the time display until a later Preparing,
                        // Playing or Stopped broadcast stops it.
                        radio.ticker.start();
                    }
	    			break;

	    		case Stopped:
	            	// onStop clears seekBar, so it is looked up again here before being reset to
	            	// zero.
	            	if (radio.seekBar == null) {
	            		radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
	            	}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
	                radio.updatePlayPauseButtons(false);
                    if (radio.ticker != null && radio.timeCurrentView != null) {
                        radio.ticker.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only when it isn't already the no-track text, so that
                    // placeholder survives a stop.
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    	radio.setTrackTitle("");
                    }
	    			break;

	    		default:
	    			break;
        	}
            
            // The list is redrawn after every state change so the rows reflect the new state.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

	    } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
	    	if (radio.seekBar != null) {
	    		// A missing SEEK_POSITION extra reads as 0, which shows 0:00; the time text is
	    		// updated whether or not a seek bar exists.
	    		int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                radio.seekBar.setProgress(seekPosition);
	    		radio.setTimeText(TimeFormatter.format(seekPosition));
	    	} else {
	    		int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
	    		radio.setTimeText(TimeFormatter.format(seekPosition));
	    	}
		} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Display the real icy-title or a friendly string if we captured one from the server
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
			if (nowPlayingText == null || nowPlayingText.length() == 0) {		    				
				// Nothing is playing
				nowPlayingText = radio.getString(R.string.no_track);
			} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
			    // While the service is stopped, any incoming text blanks the title unless the
			    // placeholder is already shown, matching the Stopped state handling.
			    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
			        nowPlayingText = "";
			    }
			}
			radio.setTrackTitle(nowPlayingText);
		} else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to update when the track changes
		} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
			// A null error message leaves the current title unchanged.
			if (errorMessage != null) {
				radio.setTrackTitle(errorMessage);
			}
		}
	}
}
