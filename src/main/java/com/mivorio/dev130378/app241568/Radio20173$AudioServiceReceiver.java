/*
 * Turns playback broadcasts from the audio service into updates on the owning activity's screen:
 * play/pause buttons, seek bar, elapsed-time text, track title and list rows. Nothing happens
 * unless the activity's playlist isSameAs the service's playlist, so broadcasts about another
 * playlist leave this screen untouched. The receiver reads and writes the activity's
 * package-private fields directly (seekBar, ticker, timeCurrentView, statusText) and calls its
 * helpers. Because those fields may be null, it looks views up lazily. The activity constructs and
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio20173$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio20173 activity;

	public Radio20173$AudioServiceReceiver(Radio20173 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// This check covers every action, so position, text and error broadcasts are also dropped
		// while another playlist plays.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
				int trackType = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or is not a PlaybackState
				// name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Stopped :
					// The activity clears seekBar in onStop, so it may have to be looked up again
					// here.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.ticker != null && activity.timeCurrentView != null) {
						activity.ticker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					// A stopped player clears the title only when it shows real text; a null title
					// or the no_track string is kept as it is.
					if (activity.statusText == null
						|| activity.statusText.equals(activity.getString(R.string.no_track))) {
					}
					else {
						activity.setTrackTitle("");
					}

					break;

				case Playing:
					activity.updateNowPlaying();

					activity.updatePlayPauseButtons(true);

					if (activity.ticker != null && activity.timeCurrentView != null) {
						activity.ticker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					break;

				case Preparing :
					if (activity.audioService != null) {
						// Preparing shows the service's now-playing text and resets the position
						// to 0:00, since the new track has not started yet.
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					if (activity.ticker != null && activity.timeCurrentView != null) {
						activity.ticker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;

				case Paused :
					activity.updatePlayPauseButtons(false);

					if (activity.ticker != null) {
						// Paused starts ticker, which blinks the time display. The
						// other states stop it and make the time visible again.
						activity.ticker.start();
					}
					break;
				}

				// The rows are redrawn after every state change, so each row can reflect the new
				// playback state.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}

			else if("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar, the time text is still updated from the same SEEK_POSITION
				// extra, which defaults to 0.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}

			else if("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText =
					intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no_track string. While the service is stopped
				// and the title already shows real text, the new text is replaced by an empty
				// string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					PlaybackState playbackState = activity.audioService.getState();
					if (playbackState == PlaybackState.Stopped) {
						if (activity.statusText == null
							|| activity.statusText.equals(activity.getString(R.string.no_track))) {
						}
						else {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			}

			else if("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
			}

			else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
				// A null message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
