/*
 * Turns the audio service's broadcasts into updates of the Radio20181 screen: the play and pause
 * buttons, the seek bar, the elapsed-time text, the track title and the list rows. Every broadcast
 * is ignored unless the activity's playlist is the one the service holds, so playback of another
 * playlist never touches this screen. STATE_CHANGED drives the buttons and the blinking pause
 * ticker, POSITION_CHANGED drives the seek bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * drive the title line. The receiver reads and writes the activity's package-visible fields
 * directly.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio20181$AudioServiceReceiver extends BroadcastReceiver {
   final Radio20181 activity;

   public Radio20181$AudioServiceReceiver(Radio20181 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context aContext, Intent aIntent) {
      String action = aIntent.getAction();
      // With no bound service, or with another playlist in the service, isPlayingCurrentPlaylist
      // is false and nothing below runs.
      if (activity.isPlayingCurrentPlaylist()) {
         String text;
         if ("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
            String state = aIntent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
            aIntent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws on null or on a name that matches no PlaybackState constant, so
            // the STATE extra must always be present and valid.
            switch (PlaybackState.valueOf(state)) {
            case Stopped:
               // The seek bar is looked up lazily because onStop clears the field.
               if (activity.seekBar == null) {
                  activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
               }
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }
               activity.setTimeText("0:00");
               activity.updatePlayButtons(false);
               // Stopping the ticker and forcing the time visible ends the paused blink, which
               // could otherwise leave the time hidden.
               if (activity.ticker != null && activity.timeCurrentView != null) {
                  activity.ticker.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               // The title is blanked only when it is not already the no-track text, so that
               // placeholder stays shown after a stop.
               if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               }
               break;
            case Preparing:
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayButtons(true);
               if (activity.ticker != null && activity.timeCurrentView != null) {
                  activity.ticker.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }
               activity.setTimeText("0:00");
               break;
            case Playing:
               // updateNowPlaying refreshes the title, time and buttons, and schedules the
               // one-second timeTicker while the service reports playing.
               activity.updateNowPlaying();
               activity.updatePlayButtons(true);
               if (activity.ticker != null && activity.timeCurrentView != null) {
                  activity.ticker.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               break;
            case Paused:
               activity.updatePlayButtons(false);
               // Paused starts the ticker, whose runnable toggles the time's visibility on each
               // run.
               if (activity.ticker != null) {
                  activity.ticker.start();
               }
               break;
            default:
               break;
            }
            // Redraws the rows so the list reflects the new state of the current track.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // The position extra defaults to 0 and goes unchanged to both the seek bar and
               // TimeFormatter; without a seek bar only the time text changes.
               int position = aIntent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setTimeText(TimeFormatter.format(position));
            } else {
               int position = aIntent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
               activity.setTimeText(TimeFormatter.format(position));
            }
         } else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            text = aIntent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
            // Missing or empty text becomes the no-track string; non-empty text that arrives while
            // the service is stopped is blanked, unless the title already shows the no-track text.
            if (text == null || text.length() == 0) {
               text = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
               text = "";
            }
            activity.setTrackTitle(text);
         } else if ("com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)) {
         } else if ("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
            String errorMessage = aIntent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
            // A null message leaves the current title in place.
            if (errorMessage != null) {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
