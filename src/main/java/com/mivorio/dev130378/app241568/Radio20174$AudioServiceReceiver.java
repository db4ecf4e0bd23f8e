/*
 * Mirrors the audio service's broadcasts onto the Radio20174 screen, which registers this receiver
 * in onStart for the state, position, now-playing text, track and error actions and unregisters it
 * in onStop. Every broadcast is dropped unless the activity's playlist is the one the service is
 * playing, so playback of another playlist never touches this screen. State changes drive the play
 * and pause buttons, the blinking time text, the seek bar and the title, and then redraw the list.
 * Position changes update the seek bar and time, while text and error broadcasts go to the title
 * through setTrackTitle.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio20174$AudioServiceReceiver extends BroadcastReceiver {

    final Radio20174 activity;

    public Radio20174$AudioServiceReceiver(Radio20174 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context _context, Intent _intent) {

        String action = _intent.getAction();

        // Only process broadcasts while the service plays this activity's playlist
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {

                String stateName = _intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                int playerType = _intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for an unknown name, so the sender must put a
                // PlaybackState constant name here.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the pause button at once and resets the seek bar and time to
                    // the start, so a new track never shows the previous track's position while it
                    // prepares.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopPositionBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        activity.resetPosition();
                        activity.updatePlayPauseButtons(false);
                        activity.stopPositionBlink();
                        // On stop the title is blanked only when it is not already the no_track
                        // placeholder, so the placeholder survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.refreshNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopPositionBlink();
                        break;
                    // Paused hides the pause button, shows play and starts the ticker so the time
                    // text blinks.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startPositionBlink();
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change, including states with no case, so
                // rows that show playback state pick up the new one; the cast assumes the adapter
                // is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int position = _intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = _intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = _intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track placeholder. A real text is
                // replaced by an empty string when the service reports Stopped and the title is
                // not the placeholder, matching the Stopped branch above; for example, a late text
                // arriving after a stop leaves the title blank.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do on a track change.
            } else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
                String errorMessage = _intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
