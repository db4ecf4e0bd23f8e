/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's play and
 * pause buttons, seek bar, elapsed-time text, track title and list rows. Each broadcast is dropped
 * unless the activity's isPlaybackActive() reports that the service is playing the activity's own
 * playlist, so playback of another list leaves this screen alone. State changes are dispatched
 * through the PlaybackState enum, while position, now-playing-text and error broadcasts each
 * update one view. The receiver reads and writes the activity's package-visible fields directly;
 * the activity registers it in onStart without a handler, so it runs on the main thread.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio20185$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver updates; it is set once, in the
     * constructor.
     */
    final Radio20185 radio;

    public Radio20185$AudioServiceReceiver(Radio20185 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive before the service is bound, or while the service holds a
        // different playlist, are ignored entirely, including errors.
        if (this.radio.isPlaybackActive()) {
            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException if the STATE extra is missing, so a sender has to put a
                // valid enum name in the extra.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing: {
                        AudioService audioService = this.radio.audioService;
                        if (audioService != null) {
                            // A new track is about to start, so the title is read straight from
                            // the service rather than waiting for a now-playing broadcast.
                            this.radio.setTrackTitle(audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayButtons(true);
                        if (this.radio.ticker != null) {
                            if (this.radio.timeText != null) {
                                // Paused starts the ticker. Stopping it here and forcing the time
                                // text visible means the time never stays in whatever state the
                                // ticker last left it.
                                this.radio.ticker.stop();
                                this.radio.timeText.setVisibility(View.VISIBLE);
                            }
                        }
                        if (this.radio.seekBar != null) {
                            // The seek bar and the time text restart at zero for the track being
                            // prepared.
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // updateNowPlaying rewrites the time and schedules progressRunnable while
                        // the service plays. It rewrites the title only when titleText has been
                        // cleared.
                        this.radio.updateNowPlaying();
                        this.radio.updatePlayButtons(true);
                        if (this.radio.ticker != null) {
                            if (this.radio.timeText != null) {
                                this.radio.ticker.stop();
                                this.radio.timeText.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    case Paused: {
                        this.radio.updatePlayButtons(false);
                        if (this.radio.ticker != null) {
                            // The time text keeps the last position and the ticker is started on
                            // it. No other view changes, apart from the buttons.
                            this.radio.ticker.start();
                        }
                        break;
                    }
                    case Stopped: {
                        if (this.radio.seekBar == null) {
                            // onStop clears the seekBar field, so the bar is looked up again
                            // before it is reset.
                            this.radio.seekBar = (SeekBar) this.radio
                                    .findViewById(R.id.seekbar);
                        }
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        this.radio.updatePlayButtons(false);

                        if (this.radio.ticker != null) {
                            if (this.radio.timeText != null) {
                                this.radio.ticker.stop();
                                this.radio.timeText.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked unless it already shows the no-track string. For
                        // example, "Song A" becomes empty, while the no-track message is left
                        // alone.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // After every state change the rows are redrawn, so each row's display can follow
                // the new state.
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.radio.seekBar != null) {
                    // The raw position goes to the seek bar as its progress, so the bar's range
                    // has to use the same units that TimeFormatter.format is given.
                    int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    String posString = TimeFormatter.format(position);
                    this.radio.setTimeText(posString);
                } else {
                    // Without a seek bar, only the time text follows the position.
                    int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    String posString = TimeFormatter.format(position);
                    this.radio.setTimeText(posString);
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                // A missing or empty text is replaced by the no-track string, so the title is
                // never left blank by this broadcast.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.radio.getString(R.string.no_track);
                } else {
                    // A non-empty text that arrives while the service is stopped, and while the
                    // title shows something other than the no-track string, blanks the title. This
                    // matches the Stopped branch above.
                    if (this.radio.audioService != null
                            && this.radio.audioService.getState() == PlaybackState.Stopped
                            && this.radio.statusText != null
                            && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                this.radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                // A null message leaves the current title untouched.
                if (msg != null) {
                    this.radio.setTrackTitle(msg);
                }
            }
        }
    }
}
