/*
 * Turns playback broadcasts from the audio service into updates of the activity's buttons, title,
 * seek bar and elapsed time. Each intent is dispatched on its action string. Nothing happens
 * unless isPlaylistActive reports that the service holds the activity's playlist. State changes
 * drive the play and pause buttons, the blinking time ticker and a redraw of the list. Position
 * changes move the seek bar and time text, and text changes and errors replace the track title.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A BroadcastReceiver for the AudioService that handles receiving broadcast intents.
 */
public class Radio72168$AudioServiceReceiver extends BroadcastReceiver
{
    public Radio72168$AudioServiceReceiver(Radio72168 audioActivity)
    {
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
		// Broadcasts arriving while the service holds a different playlist are dropped, including
		// errors and title changes.
		if (!activity.isPlaylistActive()) {
			return;
		}

        if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {

			String stateName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
			intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
			// Enum valueOf throws IllegalArgumentException for a name that matches no constant,
			// and NullPointerException when the STATE extra is absent.
			switch (PlaybackState.valueOf(stateName)) {
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Only Paused starts the blinking of the time text; Playing, Stopped and
					// Preparing stop it.
					activity.startProgressBlink();
					break;
				case Playing: {
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressBlink();
					break;
				}
				case Stopped: {
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressBlink();
					// The title is blanked only when it holds real text, so an existing no-track
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				}
				default:
					break;
            }

			// Every state change, including the ignored ones, rebuilds the rows against the new
			// state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

		} else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
            final int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
            // The time text is updated either way; seekBar is null after onStop until resetSeekBar
            // looks it up again.
            if (activity.seekBar != null) {
                activity.seekBar.setProgress(position);
                activity.setTimeText(TimeFormatter.format(position));
            } else {
                activity.setTimeText(TimeFormatter.format(position));
            }
		} else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
            // Null or empty text becomes the no-track string. Otherwise, while the service is
            // stopped and the title shows real text, the new text is replaced by an empty title,
            // as in the Stopped branch.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
			// track changes need no handling here
		} else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
			// An error without a message leaves the title as it was.
			if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
		}
    }

    final Radio72168 activity;
}
