/*
 * Installs playlists produced by the playlist manager service into the Radio20171 activity. A
 * loaded or expanded playlist is read from the manager's static getCurrentPlaylist, given repeat
 * OFF and the activity's current shuffle mode, and becomes the activity's playlist and list
 * content. PLAYLIST_NOT_LOADED starts an expansion from resources, and an ERROR broadcast with
 * status ERROR_EXPANDING stops the refresh spinner. The service's playlist is replaced only when a
 * service is bound and its playlist is empty or the same as the previously shown one, so a service
 * playing another list keeps it.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20171$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Radio20171 activity;

   public Radio20171$PlaylistManagerReceiver(Radio20171 radio) {
      super();
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Stays true unless the service is absent or holds a different playlist; then setPlaylist
      // below is skipped, which also avoids calling it on a null service.
      boolean updateService = true;
      String action = intent.getAction();
      if("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Evaluated before activity.playlist is replaced, so the comparison is with the
         // previously shown playlist; && binds tighter than ||, so a service with a null playlist
         // still gets updated.
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
            updateService = false;
         }

         // Repeat is reset to OFF on every load, whatever REPEAT_MODE the activity saved earlier;
         // only the shuffle mode carries over.
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.currentShuffleMode();
         Playlist loaded = Radio20171_PlaylistManager.getCurrentPlaylist();
         // A null playlist from the manager leaves the activity's playlist, list and service
         // untouched.
         if(loaded != null) {
            this.activity.playlist = loaded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.setupListAdapter(this.activity.getListView());
            // Only the loaded path writes the playlist back to the JSON file; expansion was
            // requested with SAVE_AFTER_EXPANDING in expandPlaylist.
            this.activity.savePlaylist();
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }

            this.activity.updateNowPlaying();
            // Restarts the ticker when the service is paused on this playlist, matching what the
            // Paused branch of the audio receiver does.
            if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
               if(this.activity.ticker != null) {
                  this.activity.ticker.start();
               }
            }
         }
      } else if("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // Nothing usable was loaded, so the playlist is rebuilt from the resource arrays;
         // expandPlaylist shows the spinner until PLAYLIST_EXPANDED or an expanding error arrives.
         this.activity.expandPlaylist();
      } else if("com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
            updateService = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.currentShuffleMode();
         Playlist expanded = Radio20171_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.activity.playlist = expanded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.setupListAdapter(this.activity.getListView());
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }
         }

         // The spinner is hidden even when expansion produced no playlist.
         this.activity.hideRefreshProgress();
      } else if(!"com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.mivorio.dev130378.app241568.Radio20171.PlaylistManager.broadcast.ERROR".equals(action)) {
         // PLAYLIST_SAVED needs no action; for ERROR, PlaylistStatus.valueOf throws
         // IllegalArgumentException for a status name that is no constant.
         String status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
         if(status != null) {
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            switch(playlistStatus) {
            case ERROR_EXPANDING:
               this.activity.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }

   }
}
