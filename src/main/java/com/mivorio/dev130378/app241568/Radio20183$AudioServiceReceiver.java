/*
 * Turns audio service broadcasts into updates of the activity's title, play and pause buttons,
 * seek bar and clock. It acts only while the service is playing the same playlist the activity
 * shows. The broadcast action string picks the branch. A state change also redraws the list
 * adapter, so row indicators follow the playback state.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio20183$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * The activity whose views and service handle this receiver writes to; set once by the
    * constructor.
    */
   final Radio20183 activity;

   public Radio20183$AudioServiceReceiver(Radio20183 radio) {
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts from a service that is playing some other playlist are dropped, so this screen
      // never shows another playlist's state.
      if(this.activity.isServicePlayingPlaylist()) {
         if("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
            intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for an unknown state name and
            // NullPointerException when the STATE extra is missing.
            switch(PlaybackState.valueOf(state)) {
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               // Preparing counts as playing, so the pause button shows. The seek bar and clock
               // restart at zero for the new track.
               this.activity.updatePlayPauseButtons(true);
               this.activity.stopTimeBlink();
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setCurrentTime("0:00");
               break;
            case Stopped:
               this.activity.resetProgress();
               this.activity.updatePlayPauseButtons(false);
               this.activity.stopTimeBlink();
               // The title is blanked only when it is not already the no-track text, so that
               // message survives a stop.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               this.activity.updateNowPlaying();
               this.activity.updatePlayPauseButtons(true);
               this.activity.stopTimeBlink();
               break;
            case Paused:
               this.activity.updatePlayPauseButtons(false);
               // Paused shows the play button and makes the clock blink through the activity's
               // ticker.
               this.activity.startTimeBlink();
               break;
            default:
               break;
            }

            // Runs after every recognised or unrecognised state, so list rows always repaint on a
            // state broadcast.
            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if(listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
         } else if("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // The position extra defaults to 0 when absent. With no seek bar only the clock
               // text changes.
               int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
               int position = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            }
         } else if("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
            // A missing or empty text becomes the no-track string. Otherwise a stopped service
            // whose title is not the no-track text gets a blank title, which matches the Stopped
            // branch.
            if(nowPlaying == null || nowPlaying.length() == 0) {
               nowPlaying = this.activity.getString(R.string.no_track);
            } else if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
               nowPlaying = "";
            }

            this.activity.setTrackTitle(nowPlaying);
         } else if(!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action)
               && "com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
            if(errorMessage != null) {
               this.activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
