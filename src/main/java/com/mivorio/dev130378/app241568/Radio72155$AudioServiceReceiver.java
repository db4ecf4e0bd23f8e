/*
 * Relays playback broadcasts from the audio service into the parent Radio72155 screen. onReceive
 * first drops every broadcast unless the service is playing this screen's playlist, then branches
 * on the action. State changes update the play and pause buttons, the ticker, the seek bar and the
 * track title, then refresh the list adapter. Position changes update the seek bar and time text,
 * and now-playing text and error messages go to the track title. All state it touches lives in
 * fields of the parent activity, which registers this receiver in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio72155$AudioServiceReceiver extends BroadcastReceiver {

   /**
    * Activity whose views, service reference and ticker every branch reads and writes; set once by
    * the constructor.
    */
   final Radio72155 radio;


   public Radio72155$AudioServiceReceiver(Radio72155 parent) {
      this.radio = parent;
   }

   public void onReceive(Context context, Intent intent) {
      String str = intent.getAction();
      // isPlayingThisPlaylist is false when mService or mPlaylist is null or the service holds
      // another playlist, and then every action, ERROR included, is ignored, so this screen never
      // shows another playlist's state.
      if(!this.radio.isPlayingThisPlaylist()) {
         return;
      }
      if("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(str)) {
         String str1 = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
         intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
         // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
         // when the STATE extra is missing, so the sender must always put a PlaybackState name
         // here.
         PlaybackState playbackState = PlaybackState.valueOf(str1);

         switch(playbackState) {
         // Paused shows the play button and starts the ticker. Playing, Preparing and Stopped all
         // stop it and set the time view visible again, so the time view is never left as the
         // ticker last set it.
         case Paused: {
            this.radio.updatePlayPauseButtons(false);
            if(this.radio.ticker != null) {
               this.radio.ticker.start();
            }
            break;
         }
         case Playing: {
            // updateNowPlaying refreshes the title and time and schedules the position updater
            // while the service reports playing; the buttons are then set to the playing layout.
            this.radio.updateNowPlaying();
            this.radio.updatePlayPauseButtons(true);
            if(this.radio.ticker != null && this.radio.mCurrentTimeView != null) {
               this.radio.ticker.stop();
               this.radio.mCurrentTimeView.setVisibility(View.VISIBLE);
            }
            break;
         }
         case Preparing: {
            // While preparing, the title comes straight from the service, and the seek bar and
            // time reset to 0:00 so the previous track's position is not shown.
            if(this.radio.mService != null) {
               this.radio.setTrackTitle(this.radio.mService.getNowPlayingText());
            }

            this.radio.updatePlayPauseButtons(true);
            if(this.radio.ticker != null && this.radio.mCurrentTimeView != null) {
               this.radio.ticker.stop();
               this.radio.mCurrentTimeView.setVisibility(View.VISIBLE);
            }

            if(this.radio.seekBar != null) {
               this.radio.seekBar.setProgress(0);
            }

            this.radio.setTimeText("0:00");
            break;
         }
         case Stopped: {
            // onStop sets seekBar to null, so a Stopped broadcast arriving later looks the view up
            // again before resetting it.
            if(this.radio.seekBar == null) {
               this.radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
            }

            if(this.radio.seekBar != null) {
               this.radio.seekBar.setProgress(0);
            }

            this.radio.setTimeText("0:00");
            this.radio.updatePlayPauseButtons(false);
            if(this.radio.ticker != null && this.radio.mCurrentTimeView != null) {
               this.radio.ticker.stop();
               this.radio.mCurrentTimeView.setVisibility(View.VISIBLE);
            }

            // The title is cleared unless it already shows the no_track string, which keeps that
            // placeholder after a stop.
            if(this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
               this.radio.setTrackTitle("");
            }
            break;
         }
         default:
            break;
         }

         // Runs for every state, the default case included, so list rows redraw their playing
         // state.
         BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
         if(baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
         }
      } else if("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(str)) {
         // Both branches format the same SEEK_POSITION extra, 0 when absent, with TimeFormatter;
         // only the first also moves the seek bar.
         if(this.radio.seekBar != null) {
            int i = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
            this.radio.seekBar.setProgress(i);
            String str2 = TimeFormatter.format(i);
            this.radio.setTimeText(str2);
         } else {
            int i = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
            String time = TimeFormatter.format(i);
            this.radio.setTimeText(time);
         }
      } else if("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str)) {
         String str3 = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
         // Missing or empty text becomes the no_track string. Non-empty text is blanked when the
         // service is Stopped and the title is not already the placeholder, matching the Stopped
         // branch above.
         if(str3 != null && str3.length() != 0) {
            if(this.radio.mService != null && this.radio.mService.getState() == PlaybackState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
               str3 = "";
            }
         } else {
            str3 = this.radio.getString(R.string.no_track);
         }

         this.radio.setTrackTitle(str3);
      } else if(!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(str)) {
         if("com.mivorio.dev130378.app241568.broadcast.ERROR".equals(str)) {
            String str4 = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
            if(str4 != null) {
               this.radio.setTrackTitle(str4);
            }
         }
      }

   }
}
