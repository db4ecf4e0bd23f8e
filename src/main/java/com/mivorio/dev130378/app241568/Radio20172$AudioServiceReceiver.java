/*
 * Turns the audio service's broadcasts into screen updates on the Radio20172 activity it was built
 * with. Nothing happens unless isPlayingPlaylist says the service holds the activity's playlist. A
 * state change sets the title, play/pause buttons, seek bar, time text and ticker, then redraws
 * the list. Position, now-playing text and error broadcasts each update one field. The activity
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio20172$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio20172 activity;

    public Radio20172$AudioServiceReceiver(Radio20172 principal)
    {
        super();
        activity = principal;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Checked before the action is compared, so broadcasts about another playlist change
        // nothing on this screen.
        boolean matchesPlaylist = activity.isPlayingPlaylist();

        if (matchesPlaylist)
        {
            if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant, and NullPointerException when the STATE extra is absent.
                PlaybackState playerState = PlaybackState.valueOf(state);
                switch (playerState)
                {
                    case Preparing:
                    {
                        // A track is starting: show its title, show the pause button, stop the
                        // ticker, and zero the seek bar and time.
                        if (activity.audioService != null)
                        {
                            String trackTitle = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(trackTitle);
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTicker();
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                    case Stopped:
                    {
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTicker();
                        // The title is cleared unless it already shows the no-track text, which
                        // then stays visible after stopping.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing:
                    {
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTicker();
                        break;
                    }
                    case Paused:
                    {
                        activity.updatePlayPauseButtons(false);
                        // The ticker runs only while paused; Preparing, Stopped and Playing each
                        // stop it.
                        activity.startTicker();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                // Rows are redrawn after every state change so they show the new state; the cast
                // assumes the adapter extends BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action))
            {
                // The time text is set either way, but the seek bar only when the activity has
                // already cached it, since this path does not look it up the way resetSeekBar
                // does.
                if (activity.seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    String displayTime = TimeFormatter.format(seekPosition);
                    activity.setTimeText(displayTime);
                }
                else
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
                    String displayTime = TimeFormatter.format(seekPosition);
                    activity.setTimeText(displayTime);
                }
            }
            else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0)
                {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else
                {
                    if (activity.audioService != null)
                    {
                        PlaybackState state = activity.audioService.getState();
                        // Example: with the service Stopped and the title showing "Song A", an
                        // incoming "Song B" blanks the title instead of being shown.
                        if (state == PlaybackState.Stopped
                                && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            nowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            }
            else if (!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action))
            {
                // TRACK_CHANGED fails the first test and has no effect; for ERROR, a missing
                // message leaves the title as it is.
                String error = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                if (error != null)
                {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
