/*
 * Turns playback broadcasts from the audio service into updates of the owning Radio72158 screen's
 * title, time text, seek bar, play/pause buttons and list rows. Every broadcast is dropped unless
 * the activity's playlist matches the one the service holds, as checked by isPlayingPlaylist.
 * STATE_CHANGED carries a state name that parseState turns into a PlaybackState, POSITION_CHANGED
 * carries a position that TimeFormatter formats, and NOW_PLAYING_TEXT_CHANGED and ERROR carry text
 * for the title. The receiver only touches fields and views of the activity it was built with, so
 * it relies on delivery on the main thread, the default for receivers registered without a
 * handler.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio72158$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and service reference each broadcast updates; set once in the
	 * constructor.
	 */
	final Radio72158 radio;
	
	public Radio72158$AudioServiceReceiver(Radio72158 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about a playlist other than this activity's are ignored entirely, errors
		// included.
		if (radio.isPlayingPlaylist()) {

			// Don't respond to changes from other modes, for now.
			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name gives null, and the broadcast is then ignored
				// without even redrawing the list.
				PlaybackState state = parseState(stateName);
				if (state == null) {
					return;
				}

				switch (state) {
					// Preparing shows the service's now-playing text, asks for the pause button,
					// halts the ticker and zeroes the seek bar and time before the new track
					// starts.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.stopTicker();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					// Stopped keeps the title only when it already is the no-track string; any
					// other title is blanked.
					case Stopped: {
						radio.resetSeekBar();
						radio.updatePlayPauseButtons(false);
						radio.stopTicker();
						if (radio.statusText != null
								&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					}
					// Playing re-reads title and position through refreshPlaybackUi, which may
					// schedule the position updater; the ticker stops so the time text stays
					// visible.
					case Playing: {
						radio.refreshPlaybackUi();
						radio.updatePlayPauseButtons(true);
						radio.stopTicker();
						break;
					}
					// Paused starts the ticker, which runs the blink runnable the activity built
					// it with.
					case Paused: {
						radio.updatePlayPauseButtons(false);
						radio.startTicker();
						break;
					}
					default:
						break;
				}
				
				// Rows are redrawn after every recognised state so the list reflects the new
				// current item and state.
				BaseAdapter justAList = (BaseAdapter) radio.getListAdapter();
				if (justAList != null) {
					justAList.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Keep the seekbar up to date.
				if (radio.seekBar != null) {
					// The same SEEK_POSITION value, 0 when absent, drives both the seek bar and
					// the formatted time text.
					int position = intent
							.getIntExtra(
									"com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter
							.format(position));
				} else {
					// With no seek bar found yet, only the time text shows the position.
					int currentPosition = intent
							.getIntExtra(
									"com.mivorio.dev130378.app241568.extra.SEEK_POSITION",
									0);
					radio.setTimeText(TimeFormatter
							.format(currentPosition));
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string; non-empty text is
				// blanked only when the service reports Stopped and the current title is not
				// already the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null
						&& radio.audioService.getState() == PlaybackState.Stopped
						&& radio.statusText != null
						&& !radio.statusText
						.equals(radio.getString(R.string.no_track))) {
					// The player is stopped, so show blank rather than a track
					// that isn't playing.
					nowPlayingText = "";
				}

				radio.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; an error without a message changes nothing.
				String message = intent
						.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Maps a name to the PlaybackState constant with exactly that name, e.g. "Paused" gives
	 * Paused; null or a name with no matching constant gives null instead of throwing.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
