/*
 * Mirrors the audio service's broadcasts onto the radio screen's controls, title, time text and
 * seek bar, but only while the activity's playlist is the one the service holds. The activity
 * registers it in onStart and unregisters it in onStop. It reads and writes the activity's
 * package-visible fields (audioService, ticker, timeView, seekBar, statusText) directly. Each
 * playback state decides which of play or pause is visible, whether the ticker runs, and whether
 * time and seek position restart at zero. The list adapter is then redrawn so the rows follow the
 * new state.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio72163$AudioServiceReceiver extends BroadcastReceiver
{
        /**
         * Screen whose views and fields this receiver updates; it is fixed at construction and is
         * never null-checked.
         */
        final Radio72163 activity;

        public Radio72163$AudioServiceReceiver(Radio72163 activity)
        {
        this.activity = activity;
        }

        public void onReceive(Context context, Intent intent)
        {
        String action = intent.getAction();
                // Every broadcast about some other playlist is dropped here, so a different
                // playlist playing in the service never repaints this screen.
                if(this.activity.isPlayingPlaylist()) {
                        if("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
                        String stateName = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                        intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
                        // valueOf needs the STATE extra to hold an exact PlaybackState constant
                        // name; a missing extra or an unknown name makes it throw instead of
                        // reaching the default case.
                        PlaybackState state = PlaybackState.valueOf(stateName);
                                switch(state) {
                                case Preparing:
                                        if(this.activity.audioService != null) {
                                        // While preparing, the title is taken straight from the
                                        // service's now-playing text; the fuller refresh through
                                        // updateNowPlaying waits for the Playing state.
                                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                                        }

                                // Passing true shows pause and hides play, because the guard above
                                // has already established that isPlayingPlaylist is true.
                                this.activity.updatePlayPauseButtons(true);
                                        // Every state that stops the ticker also forces timeView
                                        // back to VISIBLE, so the time is shown while preparing,
                                        // playing or stopped; only Paused leaves the ticker
                                        // running.
                                        if(this.activity.ticker != null && this.activity.timeView != null) {
                                        this.activity.ticker.stop();
                                        this.activity.timeView.setVisibility(View.VISIBLE);
                                        }

                                        if(this.activity.seekBar != null) {
                                        this.activity.seekBar.setProgress(0);
                                        }

                                this.activity.setTimeText("0:00");
                                break;
                                case Playing:
                                // updateNowPlaying rewrites the time text and, while the service
                                // reports playing, posts the position updater one second ahead.
                                this.activity.updateNowPlaying();
                                this.activity.updatePlayPauseButtons(true);
                                        if(this.activity.ticker != null && this.activity.timeView != null) {
                                        this.activity.ticker.stop();
                                        this.activity.timeView.setVisibility(View.VISIBLE);
                                        }
                                break;
                                case Paused:
                                // False shows play and hides pause, so the user can resume.
                                this.activity.updatePlayPauseButtons(false);
                                        if(this.activity.ticker != null) {
                                        this.activity.ticker.start();
                                        }
                                break;
                                case Stopped:
                                        // onStop clears the cached seekBar, so it is looked up
                                        // again from the layout before being reset to 0.
                                        if(this.activity.seekBar == null) {
                                        this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                                        }

                                        if(this.activity.seekBar != null) {
                                        this.activity.seekBar.setProgress(0);
                                        }

                                this.activity.setTimeText("0:00");
                                this.activity.updatePlayPauseButtons(false);
                                        if(this.activity.ticker != null && this.activity.timeView != null) {
                                        this.activity.ticker.stop();
                                        this.activity.timeView.setVisibility(View.VISIBLE);
                                        }

                                        // On stop the title is blanked unless it already shows the
                                        // no_track placeholder, so an existing placeholder is kept
                                        // as it is.
                                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                        this.activity.setTrackTitle("");
                                        }
                                break;
                                default:
                                break;
                                }

                        // Redraws every row so the list reflects the state just applied; a missing
                        // adapter is skipped.
                        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                                if(adapter != null) {
                                adapter.notifyDataSetChanged();
                                }
                        } else if("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
                                // Both branches write the SEEK_POSITION extra (0 when absent) as
                                // time text; the seek bar is moved to the same value only when one
                                // is cached.
                                if(this.activity.seekBar != null) {
                                int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                                this.activity.seekBar.setProgress(position);
                                this.activity.setTimeText(TimeFormatter.format(position));
                                } else {
                                int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                                this.activity.setTimeText(TimeFormatter.format(position));
                                }
                        } else if("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String text = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                                // Null or empty text becomes the no_track placeholder. For
                                // example, an empty extra shows no_track even in the middle of
                                // playback.
                                if(text == null || text.length() == 0) {
                                text = this.activity.getString(R.string.no_track);
                                } else if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                text = "";
                                }

                        this.activity.setTrackTitle(text);
                        } else if(!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
                                if("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
                                String message = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                                        if(message != null) {
                                        // A non-null error message replaces the track title; a
                                        // null message leaves the title unchanged.
                                        this.activity.setTrackTitle(message);
                                        }
                                }
                        }
                }

        }
}
