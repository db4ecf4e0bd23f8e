/*
 * Mirrors AudioService broadcasts in the Radio72160 screen by reaching straight into the
 * activity's package-visible fields and methods. A state-change broadcast sets the play and pause
 * buttons, the blinking time ticker, the seek bar and the time label, then redraws the list. A
 * position broadcast moves the seek bar and the time. Now-playing text and error messages go to
 * the title line. Every action is ignored unless the service currently holds the activity's own
 * playlist. The activity creates one instance per onStart, registers it for the five
 * AUDIO_SERVICE_* actions and unregisters it in onStop.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio72160$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields each broadcast updates; the constructor sets it once.
     */
    final Radio72160 radio;

    public Radio72160$AudioServiceReceiver(Radio72160 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // This is checked before the action is examined. While the service plays some other
        // playlist, none of these broadcasts touch the screen, not even error messages.
        if (radio.isPlayingThisPlaylist())
        {
            if (Radio72160.AUDIO_SERVICE_RECEIVER.equals(action))
            {
                // The STATE extra must hold the exact name of a PlaybackState constant. valueOf
                // throws for a null or unknown name, and the exception propagates out of
                // onReceive.
                String sv = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);

                PlaybackState playerState = PlaybackState.valueOf(sv);
                switch (playerState)
                {
                // Preparing makes the service's now-playing text the title and shows pause instead
                // of play, since this playlist is known to be active. It also stops any pause
                // blinking and puts the seek bar and time back to zero before the new track has a
                // position.
                case Preparing:
                    if (radio.audioService != null)
                    {
                        String trackTitle = radio.audioService.getNowPlayingText();
                        radio.showTrackTitle(trackTitle);
                    }
                    radio.updatePlayButtons(true);
                    radio.stopTicker();
                    if (radio.seekBar != null)
                    {
                        radio.seekBar.setProgress(0);
                    }
                    radio.showTime(Radio72160.ZERO_TIME);
                    break;
                case Playing:
                    // updateNowPlaying takes the title from the service only when the activity's
                    // cached title view is null. It then shows the position and, while playing,
                    // may schedule the one-second time updater.
                    radio.updateNowPlaying();
                    radio.updatePlayButtons(true);
                    radio.stopTicker();
                    break;
                case Paused:
                    // Paused shows the play button again and starts the ticker. The time label
                    // then blinks until a later Preparing, Playing or Stopped state stops it.
                    radio.updatePlayButtons(false);
                    radio.startTicker();
                    break;
                case Stopped:
                    radio.resetSeekBar();
                    radio.updatePlayButtons(false);
                    // The time stops blinking in the Stopped state too. The title is cleared unless
                    // it already shows the no_track placeholder.
                    radio.stopTicker();
                    if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
                    {
                        radio.showTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // The rows are redrawn after any state change so they reflect the new state.
                // getListAdapter must return a BaseAdapter for this cast to succeed.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if (Radio72160.AUDIO_SERVICE_POSITION_CHANGED_RECEIVER.equals(action))
            {
                // Both branches show the SEEK_POSITION extra as formatted time, defaulting to
                // ZERO_INT when the extra is missing. The seek bar moves only once the activity
                // has found it.
                if (radio.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", Radio72160.ZERO_INT);
                    radio.seekBar.setProgress(position);
                    radio.showTime(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", Radio72160.ZERO_INT);
                    radio.showTime(TimeFormatter.format(position));
                }
            }
            else if (Radio72160.AUDIO_SERVICE_NOW_PLAYING_TEXT_RECEIVER.equals(action))
            {
                // This local shadows the field but holds the same activity, so the field and the
                // local name are interchangeable below.
                Radio72160 radio = this.radio;
                String newStatus = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track placeholder. Otherwise, while the
                // service is Stopped, the text is blanked unless the title already shows the
                // placeholder, matching the Stopped case above. For example, a current title
                // "Song" with state Stopped gives "", while a title equal to the placeholder lets
                // the new text through.
                if ((newStatus == null) || (newStatus.length() == 0))
                {
                    newStatus = this.radio.getString(R.string.no_track);
                }
                else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped))
                {
                    if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
                    {
                        newStatus = "";
                    }
                }
                radio.showTrackTitle(newStatus);
            }
            else if (Radio72160.AUDIO_SERVICE_TRACK_CHANGED_RECEIVER.equals(action))
            {
                // Nothing to update when the track changes
            }
            else if (Radio72160.AUDIO_SERVICE_ERROR_RECEIVER.equals(action))
            {
                // A missing message leaves the current title unchanged.
                String statusMessage = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
                if (statusMessage != null)
                {
                    radio.showTrackTitle(statusMessage);
                }
            }
        }
    }
}
