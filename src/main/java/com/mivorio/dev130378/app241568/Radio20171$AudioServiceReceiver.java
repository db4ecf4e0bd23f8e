/*
 * Turns the audio service's broadcasts into updates on the Radio20171 activity's controls. State
 * changes switch the play/pause buttons, ticker, seek bar and time text; position changes move the
 * seek bar and time; now-playing text and error broadcasts set the track title. Every broadcast is
 * ignored unless the activity's isPlayingPlaylist reports that the service holds the activity's
 * playlist. The receiver reads and writes the activity's package-visible fields directly (ticker,
 * seekBar, currentTimeView, statusText, audioService), so it may only receive while that activity
 * exists; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio20171$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Activity whose views, ticker and service reference every branch reads; it is fixed at
    * construction.
    */
   final Radio20171 activity;

   public Radio20171$AudioServiceReceiver(Radio20171 radio)
   {
      super();
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      // Broadcasts about a playlist other than the displayed one leave the screen untouched, so a
      // service playing another activity's list never changes these controls.
      if(this.activity.isPlayingPlaylist()) {
         if("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
            intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
            // PlaybackState.valueOf throws NullPointerException when the STATE extra is missing
            // and IllegalArgumentException when it names no constant.
            switch(PlaybackState.valueOf(state)) {
            // While paused the ticker is started, and the play button comes back because
            // updatePlayPauseButtons(false) hides pause.
            case Paused:
               this.activity.updatePlayPauseButtons(false);
               if(this.activity.ticker != null) {
                  this.activity.ticker.start();
               }
               break;
            // Title and position are refreshed first; the ticker is then stopped and the time view
            // forced visible so the running clock is shown steadily.
            case Playing:
               this.activity.updateNowPlaying();
               this.activity.updatePlayPauseButtons(true);
               if(this.activity.ticker != null && this.activity.currentTimeView != null) {
                  this.activity.ticker.stop();
                  this.activity.currentTimeView.setVisibility(View.VISIBLE);
               }
               break;
            // A preparing track already shows the pause button and a reset seek bar and 0:00, so
            // the old track's progress does not linger while the new one buffers.
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               this.activity.updatePlayPauseButtons(true);
               if(this.activity.ticker != null) {
                  if(this.activity.currentTimeView != null) {
                     this.activity.ticker.stop();
                     this.activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
               }

               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setTimeText("0:00");
               break;
            case Stopped:
               // onStop nulls seekBar, so it may need to be looked up again before it can be
               // reset.
               if(this.activity.seekBar == null) {
                  this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
               }

               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setTimeText("0:00");
               this.activity.updatePlayPauseButtons(false);
               if(this.activity.ticker != null) {
                  if(this.activity.currentTimeView != null) {
                     this.activity.ticker.stop();
                     this.activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
               }

               // The title is blanked only when it does not already show the no_track placeholder,
               // so that placeholder survives a stop.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            default:
               break;
            }

            // Redraws the list after any state change so rows can reflect the new playback state.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // The position extra defaults to 0; the seek bar, when present, and the time text
               // get the same value, e.g. a missing extra gives progress 0 and
               // TimeFormatter.format(0).
               int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText(TimeFormatter.format(position));
            } else {
               int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
               this.activity.setTimeText(TimeFormatter.format(position));
            }
         } else {
            String text;
            if("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               text = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
               // Empty or missing text becomes the no_track placeholder; real text is replaced by
               // an empty title when the service is stopped and the title is not already the
               // placeholder, matching the Stopped branch.
               if(text == null || text.length() == 0) {
                  text = this.activity.getString(R.string.no_track);
               } else if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  text = "";
               }

               this.activity.setTrackTitle(text);
            } else if(!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
               text = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
               if(text != null) {
                  this.activity.setTrackTitle(text);
               }
            }
         }
      }

   }
}
