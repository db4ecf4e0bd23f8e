/*
 * Updates the radio screen's playback controls from the audio service's broadcasts. The receiver
 * holds the activity and reads and writes its package-visible fields directly (seek bar, ticker,
 * time view, status text), so it is used only between the activity's onStart, which registers it,
 * and onStop, which unregisters it. Broadcasts are ignored unless the service's playlist is the
 * same list as the screen's. A state change resets or restores the buttons, time and title and
 * then redraws the list, while position, now-playing text and error broadcasts each update one
 * part of the UI.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio20175$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields the broadcasts update; set once in the constructor.
	 */
	final Radio20175 radio;
	public Radio20175$AudioServiceReceiver(Radio20175 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped, so this screen never shows progress or
		// titles for a playlist it is not listing.
		if (radio.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
				intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException if the STATE extra is not a
				// PlaybackState constant name, and NullPointerException if the extra is missing.
				switch (PlaybackState.valueOf(stateString)) {
					// A track is starting: show its title and the pause button, stop the ticker
					// and force the time view visible, and reset the position to 0 and the time to
					// 0:00.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						if ((radio.ticker != null) && (radio.timeCurrentView != null)) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					// refreshPlaybackUi re-reads the position from the service and, while playing,
					// schedules the one-second time updater.
					case Playing:
						radio.refreshPlaybackUi();
						radio.updatePlayPauseButtons(true);
						if ((radio.ticker != null) && (radio.timeCurrentView != null)) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Show the play button and start the ticker; the ticker runs only while paused
					// and every other state stops it.
					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.ticker != null) {
							radio.ticker.start();
						}
						break;
					case Stopped:
						// seekBar is nulled in onStop, so it is looked up again here before being
						// reset to 0.
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						if ((radio.ticker != null) && (radio.timeCurrentView != null)) {
							radio.ticker.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is cleared unless it already shows the no-track text, which
						// stays visible after a stop.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
				}
				// Every handled state change asks the list adapter to redraw its rows.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra, default 0, is used as the seek bar progress and, formatted,
				// as the elapsed time; without a seek bar only the time text changes.
				if(radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				}else {
					int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION",
							0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String streamText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string; non-empty text arriving
				// while the service is stopped blanks the title instead, unless the title already
				// shows no-track.
				if ((streamText == null) || (streamText.length() == 0)) {
					streamText = radio.getString(R.string.no_track);
				} else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped)) {
					if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
						streamText = "";
					}
				}
				radio.setTrackTitle(streamText);
			} else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the current title unchanged.
				String message = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
