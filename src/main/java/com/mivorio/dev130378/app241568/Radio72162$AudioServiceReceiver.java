/*
 * Turns the audio service's broadcasts into screen updates on the owning Radio72162 activity, but
 * only while that service is playing the activity's own playlist. STATE_CHANGED drives the play
 * and pause buttons, the blinking time label, the seek bar and the title, then redraws the list.
 * POSITION_CHANGED updates the seek bar and the time. NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title text. The receiver reads and writes the activity's package-visible fields, such as
 * audioService, seekBar and statusText, directly.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio72162$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and helpers every branch updates; it is set once in the constructor.
     */
    final Radio72162 activity;

    public Radio72162$AudioServiceReceiver(final Radio72162 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context ignored, final Intent intent) {
        final String action = intent.getAction();

        // Ignore broadcasts unless the service is playing the managed playlist.
        if (this.activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString = intent
                        .getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant, and NullPointerException when the STATE extra is missing, so the
                // sender must always include a valid state name.
                final PlaybackState state = PlaybackState.valueOf(stateString);

                switch (state) {
                // A new track is being prepared. The title shows what the service reports, the
                // pause button stays shown, any blinking stops and the position display goes back
                // to the start.
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService
                                .getNowPlayingText());
                    }

                    this.activity.updatePlayPauseButtons(true);
                    Radio72162.stopProgress(this.activity);

                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }

                    this.activity.setCurrentTime("0:00");
                    break;
                // Stopped resets the seek bar, looking it up if needed, sets the time to 0:00 and
                // shows the play button.
                case Stopped:
                    Radio72162.resetSeekBar(this.activity);
                    this.activity.updatePlayPauseButtons(false);
                    // The time stops blinking on Stopped too, and the title is cleared unless it is
                    // already the "no track" text.
                    Radio72162.stopProgress(this.activity);

                    if (this.activity.statusText != null
                            && !this.activity.statusText
                                    .equals(this.activity
                                            .getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }

                    break;
                // Playing refreshes the title, time and buttons from the service, and stops the
                // blink that Paused starts.
                case Playing:
                    this.activity.updatePlaybackUi();
                    this.activity.updatePlayPauseButtons(true);
                    Radio72162.stopProgress(this.activity);
                    break;
                // Paused shows the play button and starts the ticker that blinks the time label
                // until a later Preparing, Stopped or Playing state stops it.
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    Radio72162.startProgress(this.activity);
                    break;
                default:
                    break;
                }

                // Every state change redraws the list so that rows showing the current track and
                // its state update.
                final BaseAdapter adapter = (BaseAdapter) this.activity
                        .getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED"
                    .equals(action)) {

                // The time label is updated whether or not a seek bar exists; the position extra
                // defaults to 0 when absent.
                if (this.activity.seekBar != null) {
                    final int pos = intent.getIntExtra(
                            "com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    final int position =  intent.getIntExtra(
                            "com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTime(TimeFormatter
                            .format(position));
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {

                String text = intent
                        .getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");

                // A null or empty text falls back to the no_track string.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                } else {

                    if (this.activity.audioService != null) {
                        final PlaybackState currentState = this.activity.audioService
                                .getState();

                        // When the service is stopped and the title shows something other than
                        // no_track, the new text is replaced by an empty title, which matches what
                        // the Stopped case does.
                        if (currentState == PlaybackState.Stopped
                                && this.activity.statusText != null
                                && !this.activity.statusText
                                        .equals(this.activity
                                                .getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }

                this.activity.setTrackTitle(text);
            } else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED"
                    .equals(action)) {
            } else if ("com.mivorio.dev130378.app241568.broadcast.ERROR"
                    .equals(action)) {
                final String error = intent
                        .getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");

                // An ERROR without a message leaves the title unchanged.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
