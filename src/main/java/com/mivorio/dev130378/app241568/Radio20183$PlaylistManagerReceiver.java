/*
 * Applies playlist manager broadcasts to the activity. A loaded or expanded playlist replaces the
 * activity's playlist and is handed to the service and the list. A failed load starts an
 * expansion, and an expansion error stops the refresh spinner. The new playlist is read from the
 * manager's static current-playlist holder, not from the intent, so a null holder makes the load
 * and expand branches skip the update.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20183$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio20183 activity;

   public Radio20183$PlaylistManagerReceiver(Radio20183 radio) {
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Playlist loaded;
      if("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         boolean updateService;
         // Decided before the playlist is replaced. The service gets the new playlist only if it
         // has none or holds one that is the same as the activity's old one, so a service busy
         // with another playlist is left alone.
         if(this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
            updateService = true;
         } else {
            updateService = false;
         }

         // Repeat is forced off on the incoming playlist, while the shuffle order is carried over
         // from the current playlist, the service, or the sequential default.
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playOrder = this.activity.getPlaylistMode();
         loaded = Radio20183_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.activity.playlist = loaded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playOrder);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.refreshPlaylistView(this.activity.getListView());
            // Only the loaded branch saves here. The expanded branch skips this call.
            this.activity.savePlaylist();
            if(updateService) {
               // audioService is non-null here, because updateService could only be true with a
               // service present.
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }

            this.activity.updateNowPlaying();
            // A service paused on this playlist gets its blinking clock back after the reload.
            if(this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
               this.activity.startTimeBlink();
            }
         }
      } else if("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // A failed load falls back to rebuilding the playlist from resources through
         // expandPlaylist.
         this.activity.expandPlaylist();
      } else if("com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean updateService;
         if(this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
            updateService = true;
         } else {
            updateService = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playOrder = this.activity.getPlaylistMode();
         loaded = Radio20183_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.activity.playlist = loaded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playOrder);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.refreshPlaylistView(this.activity.getListView());
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }
         }

         // The spinner is hidden whether or not a playlist was available in the holder.
         this.activity.hideRefreshProgress();
      } else if(!"com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.mivorio.dev130378.app241568.Radio20183.PlaylistManager.broadcast.ERROR".equals(action)) {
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
