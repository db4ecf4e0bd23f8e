/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's controls:
 * play and pause buttons, seek bar, elapsed time text, track title and list rows. The receiver
 * reads and writes the activity's package-visible fields (ticker, seekBar, timeCurrentView,
 * statusText, audioService) directly and calls its helper methods, so it is only usable while that
 * activity exists. Any broadcast is dropped unless the activity's playlist is the one the service
 * is playing.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio72167$AudioServiceReceiver extends BroadcastReceiver {
	final Radio72167 radio;

	public Radio72167$AudioServiceReceiver(final Radio72167 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Without this check, broadcasts about a different playlist would overwrite this screen's
		// controls, so every action depends on isPlaylistActive.
		if (radio.isPlaylistActive()) {
			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException when the STATE extra is not the name of
				// a PlaybackState constant, and NullPointerException when the extra is missing.
				switch (PlaybackState.valueOf(stateName)) {
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					// The ticker is stopped and the time view forced visible only when both exist;
					// this undoes what the ticker may have changed while paused, which the Paused
					// case starts it for.
					if (radio.ticker != null) {
						if (radio.timeCurrentView != null) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;

				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.ticker != null) {
						radio.ticker.start();
					}
					break;

				case Stopped:
					// onStop clears seekBar, so the view is looked up again here before it is
					// reset to 0.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.ticker != null) {
						if (radio.timeCurrentView != null) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked only when the saved status text is set and is not the
					// "no track" string, so that placeholder stays on screen after a stop.
					if (radio.statusText != null 
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;

				case Preparing:
					if (radio.audioService != null) {
						String status = radio.audioService.getNowPlayingText();
						radio.setTrackTitle(status);
					}
					radio.updatePlayPauseButtons(true);
					if (radio.ticker != null) {
						if (radio.timeCurrentView != null) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					break;

				default:
					break;
				}
				// Whatever the new state, list rows are redrawn so anything they draw from
				// playback state is refreshed; the cast assumes the list adapter is a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// The elapsed time text is updated through TimeFormatter whether or not a seek bar
				// is attached; only the bar itself needs the null check.
				if (radio.seekBar != null) {
					int value = intent.getIntExtra(
							"com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(value);
					radio.setCurrentTime(TimeFormatter.format(value));
				} else {
					int value = intent.getIntExtra(
							"com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(value));
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String value = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the "no track" string. A real text that arrives
				// while the service is stopped is replaced by "" unless the title currently holds
				// nothing or the "no track" string.
				if (value == null || value.length() == 0) {
					value = radio.getString(R.string.no_track);
				} else if (radio.audioService != null 
						&& radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null 
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						value = "";
					}
				}
				radio.setTrackTitle(value);
			} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title in place.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
