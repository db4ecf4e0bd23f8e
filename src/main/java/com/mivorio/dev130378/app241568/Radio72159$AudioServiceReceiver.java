/*
 * Turns broadcasts from the audio service into updates of the Radio72159 screen it was built with.
 * Every broadcast is ignored unless the activity's playlist is the one the service is playing, so
 * playback of another playlist never changes this screen. STATE_CHANGED sets the play/pause
 * buttons, seek bar, time text and blinking ticker for each PlaybackState and then redraws the
 * list rows. POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the track title. The receiver writes the activity's package-private fields directly,
 * so it shares that state with the activity's own methods.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio72159$AudioServiceReceiver extends BroadcastReceiver {
    final Radio72159 activity;

    public Radio72159$AudioServiceReceiver(Radio72159 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The gate compares the activity's playlist with the service's through isSameAs. With no
        // service bound or no playlist loaded, nothing below runs.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);

                // PlaybackState.valueOf throws when the STATE extra is missing or holds a name
                // that is not a constant, so every STATE_CHANGED broadcast must carry a valid
                // state name.
                switch (PlaybackState.valueOf(state)) {
                    case Playing:
                        this.activity.updateNowPlayingUi();
                        this.activity.updatePlayPauseButtons(true);
                        // Stops the ticker that the Paused case starts and sets the time view
                        // visible, whatever state the blink left it in.
                        if (this.activity.ticker != null && this.activity.currentTimeView != null) {
                            this.activity.ticker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused is the one state that starts the ticker; the other handled states
                        // stop it.
                        if (this.activity.ticker != null) {
                            this.activity.ticker.start();
                            break;
                        }
                        break;
                    case Preparing:
                        // While a track is preparing, the title comes straight from the service,
                        // and the seek bar and time restart from zero.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.ticker != null && this.activity.currentTimeView != null) {
                            this.activity.ticker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears the cached seekBar, so the Stopped case looks it up again
                        // before resetting it.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.ticker != null && this.activity.currentTimeView != null) {
                            this.activity.ticker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when statusText is set and differs from the
                        // no_track text, so that placeholder stays on screen.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so the rows can reflect the new
                // playback state.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if (!"com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
                if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                    // A missing or empty text becomes the no_track placeholder. A real text is
                    // blanked instead when the service is stopped and the title is not already the
                    // placeholder, which matches the Stopped case above.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = this.activity.getString(R.string.no_track);
                    } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                    this.activity.setTrackTitle(nowPlayingText);
                } else if (!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            } else if (this.activity.seekBar != null) {
                int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(seekPosition);
                this.activity.setTimeText(TimeFormatter.format(seekPosition));
            } else {
                int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                this.activity.setTimeText(TimeFormatter.format(seekPosition));
            }
        }
    }
}
