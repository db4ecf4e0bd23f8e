/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio20178 screen:
 * the track title, which of play and pause is visible, the seek bar, the elapsed time text and the
 * progress ticker. Each action is ignored unless radio.isServicePlayingThisList() is true, so
 * broadcasts about a different playlist never touch this screen. The receiver keeps no state of
 * its own and only reads and writes fields and helpers of the radio reference it was built with.
 * Radio20178.onStart registers it for the five actions handled here, and onStop removes it.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio20178$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and helpers every branch works on; it is set once in the constructor
     * and is assumed non-null.
     */
    final Radio20178 radio;

    public Radio20178$AudioServiceReceiver(Radio20178 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // This guard also fails while the service is unbound or the activity has no playlist, so
        // broadcasts that arrive in those windows are dropped.
        if (radio.isServicePlayingThisList()) {
            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
                final String newState = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException when the STATE extra holds an
                // unknown name and NullPointerException when the extra is missing; nothing in this
                // method catches either exception.
                final PlaybackState playbackState = PlaybackState.valueOf(newState);
                switch (playbackState) {
                    // While the next track loads, the title is refreshed from the service and the
                    // pause button is shown. The ticker is stopped and the seek bar and time are
                    // set back to zero, so a position left over from the previous track is not
                    // displayed.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTicker();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    // resetSeekBar looks up the seek bar if it is not cached yet and also sets the
                    // time to "0:00".
                    case Stopped: {
                        radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
                        // The Stopped case also stops the blinking.
                        radio.stopProgressTicker();
                        // statusText holds the last text passed to setTrackTitle. The no_track
                        // placeholder is left in place, and any real title is blanked once
                        // playback stops.
                        if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // updatePlaybackUi refreshes the time and schedules the once-a-second
                        // position updater. It runs before the buttons are updated here, and the
                        // ticker is stopped so the time text stays steady while the track plays.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTicker();
                        break;
                    }
                    case Paused: {
                        // The ticker is started only in the paused state. The Preparing, Stopped
                        // and Playing cases each stop it again.
                        radio.updatePlayPauseButtons(false);
                        radio.startProgressTicker();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after every state change so its rows pick up the new state.
                // The cast assumes the list adapter is a BaseAdapter.
                final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the time text. The seek bar is moved only if it has already
                // been looked up, because this receiver never calls findViewById for it.
                if (radio.seekBar != null) {
                    final int seekPos = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPos);
                    radio.setTimeText(TimeFormatter.format(seekPos));
                } else {
                    final int seekPos = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final String trackTitle = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                String displayTitle = "";
                // A null or empty now-playing text shows the no_track placeholder instead of a
                // blank title.
                if ((trackTitle == null) || (trackTitle.length() == 0)) {
                    displayTitle = radio.getString(R.string.no_track);
                } else {
                    displayTitle = trackTitle;
                    // This condition matches the Stopped case. When the service is stopped and a
                    // real title is shown, a late title broadcast blanks the title rather than
                    // bringing the old name back.
                    if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) &&
                        (radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        displayTitle = "";
                    }
                }
                radio.setTrackTitle(displayTitle);
            } else if (!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
                    final String errMsg = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                    // A null error message leaves the current title as it is.
                    if (errMsg != null) {
                        radio.setTrackTitle(errMsg);
                    }
                }
            }
        }
    }
}
