/*
 * Keeps the Radio72156 playback controls in step with broadcasts from the audio service. onReceive
 * ignores every intent while the activity's playlist is not the one the service is playing, then
 * branches on the action: state changes reset or refresh the seek bar, time text, title,
 * play/pause buttons and ticker; position changes move the seek bar and time text; now-playing
 * text and error messages go to the title. The activity registers an instance in onStart and
 * unregisters it in onStop, and the receiver reads and writes the activity's package-visible
 * fields directly.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * AudioServiceReceiver receives broadcasts from the AudioService.
 */
public class Radio72156$AudioServiceReceiver extends BroadcastReceiver {
	final Radio72156 radio;

	public Radio72156$AudioServiceReceiver(Radio72156 client) {
		radio = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		String stateValue;
		PlaybackState state;
		ProgressTicker controller;

		action = intent.getAction();

		// Only update the UI if we're playing the playlist
		if (this.radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
				stateValue = intent
						.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");

				intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);

				// The STATE extra must be the exact name of a PlaybackState constant, because
				// Enum.valueOf throws on null or on an unknown name.
				state = PlaybackState.valueOf(stateValue);

				switch (state) {
				// The seek bar is looked up lazily and cached on the activity, progress and time
				// go back to zero, and the title is cleared unless it already shows the no-track
				// text.
				case Stopped:
					SeekBar seekBar = this.radio.seekBar;

					if (seekBar == null) {
						seekBar = (SeekBar) this.radio
								.findViewById(R.id.seekbar);
						this.radio.seekBar = seekBar;
					}

					if (seekBar != null) {
						seekBar.setProgress(0);
					}

					this.radio.setTimeText("0:00");
					this.radio.updatePlayPauseButtons(false);
					controller = this.radio.ticker;

					if (controller != null && this.radio.timeCurrentView != null) {
						controller.stop();
						this.radio.timeCurrentView.setVisibility(View.VISIBLE);
					}

					if (this.radio.statusText != null
							&& !this.radio.statusText.equals(this.radio
									.getString(R.string.no_track))) {
						this.radio.setTrackTitle("");
					}

					break;
				// Paused is the only state here that starts the ticker; Stopped, Playing and
				// Preparing stop it and force the time view visible.
				case Paused:
					this.radio.updatePlayPauseButtons(false);
					controller = this.radio.ticker;

					if (controller != null) {
						controller.start();
					}

					break;
				case Playing:
					this.radio.refreshPlaybackUi();

					this.radio.updatePlayPauseButtons(true);
					controller = this.radio.ticker;

					if (controller != null && this.radio.timeCurrentView != null) {
						controller.stop();
						this.radio.timeCurrentView.setVisibility(View.VISIBLE);
					}

					break;
				// The now-playing text is shown and the position is reset to 0:00 before any
				// POSITION_CHANGED broadcast arrives.
				case Preparing:
					if (this.radio.audioService != null) {
						this.radio.setTrackTitle(this.radio.audioService
								.getNowPlayingText());
					}

					this.radio.updatePlayPauseButtons(true);
					controller = this.radio.ticker;

					if (controller != null && this.radio.timeCurrentView != null) {
						controller.stop();
						this.radio.timeCurrentView.setVisibility(View.VISIBLE);
					}

					if (this.radio.seekBar != null) {
						this.radio.seekBar.setProgress(0);
					}

					this.radio.setTimeText("0:00");

					break;
				default:
					break;
				}

				// The adapter is told its data changed after every state broadcast, so list rows
				// can redraw for the new state.
				BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
				SeekBar seekBar = this.radio.seekBar;

				// Without a seek bar the time text is still updated from the same extra; a missing
				// extra counts as position 0.
				if (seekBar != null) {
					// getting the seek position to set and set it to progress
					// bar
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);

					seekBar.setProgress(seekPosition);
					this.radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					// get track position
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					this.radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");

				// An empty or missing text becomes the no-track string; a real text is still
				// blanked when the service is stopped and the title currently shows something
				// other than no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = this.radio.getString(R.string.no_track);
				} else {
					AudioService audioService = this.radio.audioService;

					if (audioService != null) {
						if (audioService.getState() == PlaybackState.Stopped) {
							if (this.radio.statusText != null
									&& (!this.radio.statusText.equals(this.radio
											.getString(R.string.no_track)))) {
								nowPlayingText = "";
							}
						}
					}
				}

				this.radio.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
				CharSequence message = intent
						.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");

				// getStringExtra returns null when the extra is absent, and the title is then left
				// as it was.
				if (message != null) {
					this.radio.setTrackTitle((String) message);
				}
			}
		}
	}
}
