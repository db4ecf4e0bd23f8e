/*
 * Turns the audio service's broadcasts into updates on the Radio72161 screen. State changes redraw
 * the play/pause buttons, seek bar, time text and title. Position changes move the seek bar and
 * the time. Now-playing text changes and error broadcasts set the title. Nothing is handled unless
 * isServicePlayingPlaylist finds the service holding the same playlist as the activity, so a
 * service busy with another list never repaints this screen. The receiver writes straight into the
 * activity's package-visible fields (seekBar, ticker, timeCurrentView, statusText), and onStart
 * registers it only after the activity has been passed to the constructor.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio72161$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every broadcast updates; set once by the constructor and
     * never replaced.
     */
    final Radio72161 radio;

    public Radio72161$AudioServiceReceiver(Radio72161 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // All handling sits behind this check. With no bound service, or with the service on a
        // different playlist, every action below is dropped.
        if (radio.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                int extraPlayerType = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name no PlaybackState
                // constant has, and NullPointerException when the extra is absent. A STATE_CHANGED
                // sender must therefore always put a state name.
                PlaybackState state = PlaybackState.valueOf(stateString);
                switch (state) {
                    // A new track is starting. The title comes from the service, the buttons
                    // switch to pause, and the seek bar and time are reset to 0:00 before any
                    // POSITION_CHANGED arrives.
                    case Preparing: {
                        if (radio.audioService != null) {
                            String title = radio.audioService.getNowPlayingText();
                            radio.setTrackTitle(title);
                        }
                        radio.updatePlayPauseButtons(true);
                        // Both the ticker and the cached time view must exist. The ticker that the
                        // Paused case starts is stopped and the time view forced VISIBLE, so the
                        // time is shown whatever state the ticker left it in. If the time view has
                        // not been looked up yet, the ticker is left running.
                        if (radio.ticker != null) {
                            if (radio.timeCurrentView != null) {
                                radio.ticker.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // updateNowPlayingUi re-reads position and title from the service and
                        // schedules the one-second time updater while playing.
                        radio.updateNowPlayingUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.ticker != null) {
                            if (radio.timeCurrentView != null) {
                                radio.ticker.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    // Play is shown again. The ticker started here keeps running until a
                    // Preparing, Playing or Stopped broadcast stops it.
                    case Paused: {
                        radio.updatePlayPauseButtons(false);
                        if (radio.ticker != null) {
                            radio.ticker.start();
                        }
                        break;
                    }
                    case Stopped: {
                        // onStop sets seekBar to null, so the bar is looked up again here. The
                        // cast yields null if the layout has no such view.
                        if (radio.seekBar == null) {
                            View seekBarView = radio.findViewById(R.id.seekbar);
                            radio.seekBar = (SeekBar) seekBarView;
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.ticker != null) {
                            if (radio.timeCurrentView != null) {
                                radio.ticker.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked only when it shows something other than the
                        // no-track string. It is kept when it already shows that string, and left
                        // as is when statusText is null.
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                }
                // Every state change ends by redrawing the list so rows can reflect the new state.
                // The adapter must be a BaseAdapter for this cast.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when missing. The same value drives both the
                // bar and the formatted time text, and only the text is updated when no seek bar
                // has been found.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    String timeText = TimeFormatter.format(seekPosition);
                    radio.setTimeText(timeText);
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    String timeText = TimeFormatter.format(seekPosition);
                    radio.setTimeText(timeText);
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. Non-empty text is replaced by
                // "" while the service is Stopped and the title shows anything but the no-track
                // string. For example, with the service Stopped, statusText "Song A" and a new
                // text "Song B", the title becomes empty, which matches the Stopped case above.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    PlaybackState curState = radio.audioService.getState();
                    if (curState == PlaybackState.Stopped && radio.statusText != null) {
                        if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title untouched.
                String errorText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    radio.setTrackTitle(errorText);
                }
            }
        }
    }
}
