/*
 * Turns the audio service's broadcasts into updates of the activity's controls, and only while the
 * activity's playlist is the one the service holds, so broadcasts about any other playlist are
 * dropped. A state change sets the play/pause buttons, the position ticker, the seek bar and the
 * title, then redraws the list. A position broadcast moves the seek bar and the time label, a text
 * broadcast sets the title, and an error broadcast shows its message as the title. Every effect
 * goes through package-visible fields and methods of the activity passed to the constructor.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio20169$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, service reference and title text each broadcast changes; set once
     * in the constructor.
     */
    final Radio20169 activity;

    public Radio20169$AudioServiceReceiver(Radio20169 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is not bound or the activity has no
        // playlist, so any broadcast arriving then is ignored.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to name a PlaybackState constant exactly; a missing
                // extra or an unknown name throws out of onReceive.
                switch (PlaybackState.valueOf(playbackState)) {
                    // While preparing, the buttons already show the playing layout and the
                    // position goes back to zero, so the previous track's time is not left on
                    // screen.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopPositionTicker();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopPositionTicker();
                        // The title is cleared only when it is not the no-track placeholder, so
                        // that placeholder stays visible after a stop.
                        if ((this.activity.statusText != null)
                                && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopPositionTicker();
                        break;
                    // Paused is the only state that starts the ticker; Preparing, Stopped and
                    // Playing all stop it.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startPositionTicker();
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so each row can reflect the new
                // state; the adapter must be a BaseAdapter for this cast.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null after onStop until resetSeekBar looks it up again, so the
                // time label is updated in both branches but the bar only when it exists.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);

                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track placeholder instead of a blank title.
                if ((text == null) || (text.length() == 0)) {
                    text = this.activity.getString(R.string.no_track);
                } else if ((this.activity.audioService != null)
                        && (this.activity.audioService.getState() == PlaybackState.Stopped)
                        && (this.activity.statusText != null)
                        && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    text = "";
                }

                this.activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
