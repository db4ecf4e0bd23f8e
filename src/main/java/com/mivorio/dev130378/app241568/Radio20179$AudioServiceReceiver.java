/*
 * Mirrors playback broadcasts from the audio service into Radio20179's controls by writing
 * straight into its package-private fields and calling its helpers. Every broadcast is ignored
 * unless the bound service is playing the playlist the activity shows. STATE_CHANGED picks a
 * branch from the PlaybackState name in its extra and then redraws the list. POSITION_CHANGED
 * moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title. The
 * activity registers it in onStart and unregisters it in onStop, so it runs only while the
 * activity is started.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio20179$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views, ticker and title text this receiver updates; set once in the
     * constructor.
     */
    final Radio20179 radio;

    public Radio20179$AudioServiceReceiver(Radio20179 radio) {

        super();
        this.radio = radio;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Broadcasts that arrive while the service plays another playlist, or before the service
        // is bound, would overwrite this screen, so every action is skipped then.
        if (radio.isServicePlayingPlaylist()) {

            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {

                String stateText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws for a missing extra or for a name that is not a
                // constant, so each STATE_CHANGED broadcast must carry a valid state name.
                switch (PlaybackState.valueOf(stateText)) {

                    case Stopped:
                        // The activity clears seekBar in onStop, so it is looked up again here
                        // before being reset to zero.
                        if (radio.seekBar == null) {

                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);

                        }
                        if (radio.seekBar != null) {

                            radio.seekBar.setProgress(0);

                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        // The ticker is started only in the Paused branch, so leaving the paused
                        // state stops it and makes the time view visible again.
                        if (radio.ticker != null && radio.timeCurrentView != null) {

                            radio.ticker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);

                        }
                        // A real track title is blanked, while a title that already shows the
                        // no-track message is kept as it is.
                        if (radio.statusText != null
                                && !radio.statusText.equals(
                                radio.getString(R.string.no_track))) {

                            radio.setTrackTitle("");

                        }
                        break;

                    case Playing:

                        // updateNowPlaying refreshes the time from the service position and
                        // schedules the next progress update while the service is playing.
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.ticker != null && radio.timeCurrentView != null) {

                            radio.ticker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);

                        }
                        break;

                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the ticker; the Stopped, Playing
                        // and Preparing branches stop it.
                        if (radio.ticker != null) {

                            radio.ticker.start();

                        }
                        break;

                    // Preparing takes the title from the service before playback begins and, like
                    // Stopped, resets the bar and the time text to zero.
                    case Preparing:
                        if (radio.audioService != null) {

                            radio.setTrackTitle(radio.audioService.getNowPlayingText());

                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.ticker != null && radio.timeCurrentView != null) {

                            radio.ticker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);

                        }
                        if (radio.seekBar != null) {

                            radio.seekBar.setProgress(0);

                        }
                        radio.setTimeText("0:00");
                        break;

                    default:
                        break;

                }
                // Every state change redraws the list so the adapter rebuilds its rows against the
                // new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {

                    adapter.notifyDataSetChanged();

                }

            } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the time text is still updated; the position extra defaults
                // to 0 when it is absent, which shows the same text as a reset.
                if (radio.seekBar != null) {

                    int currentPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION",
                            0);
                    radio.seekBar.setProgress(currentPosition);
                    radio.setTimeText(TimeFormatter.format(currentPosition));

                } else {

                    int currentPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION",
                            0);
                    radio.setTimeText(TimeFormatter.format(currentPosition));

                }

            } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String text = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track string. If the service is stopped and
                // the title still shows a real track, the new text becomes "" so a stopped player
                // shows no title.
                if (text == null || text.length() == 0) {

                    text = radio.getString(R.string.no_track);

                } else if (radio.audioService != null
                        && radio.audioService.getState() == PlaybackState.Stopped
                        && radio.statusText != null
                        && !radio.statusText.equals(
                        radio.getString(R.string.no_track))) {

                    text = "";

                }
                radio.setTrackTitle(text);

            } else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {


            } else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {

                // A null error message leaves the title unchanged.
                String message = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                if (message != null) {

                    radio.setTrackTitle(message);

                }

            }

        }

    }

}
