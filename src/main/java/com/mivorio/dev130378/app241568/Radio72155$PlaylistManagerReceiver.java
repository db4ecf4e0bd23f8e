/*
 * Reacts to the playlist manager service's broadcasts for the parent Radio72155 screen. A loaded
 * or expanded playlist is read from the manager's static current playlist, given repeat mode OFF
 * and the screen's playlist mode, synced with the audio service and shown in the list. A failed
 * load starts an expansion instead, and an expansion error hides the refresh spinner. Everything
 * it changes lives in the parent activity's fields.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72155$PlaylistManagerReceiver extends BroadcastReceiver {

   final Radio72155 radio;

   public Radio72155$PlaylistManagerReceiver(Radio72155 parent) {
      this.radio = parent;
   }

   public void onReceive(Context context, Intent intent) {
      String str = intent.getAction();
      if("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str)) {
         boolean playNow = true;
         // playNow ends false with no bound service, or when the service holds a playlist that is
         // not isSameAs mPlaylist; it stays true when the service has no playlist or the same one,
         // and only then is the new playlist pushed to it again below.
         if(this.radio.mService == null || this.radio.mService.getPlaylist() != null && !this.radio.mService.getPlaylist().isSameAs(this.radio.mPlaylist)) {
            playNow = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode mode = this.radio.getPlaylistMode();
         // getCurrentPlaylist may return null; the screen then keeps its old playlist and nothing
         // else in this branch runs.
         Playlist playlist = Radio72155_PlaylistManager.getCurrentPlaylist();
         if(playlist != null) {
            this.radio.mPlaylist = playlist;
            this.radio.mPlaylist.setRepeatMode(repeatMode);
            this.radio.mPlaylist.setPlaylistMode(mode);
            this.radio.syncServicePlaylist(this.radio.mPlaylist);
            this.radio.refreshList(this.radio.getListView());
            // The expansion request in expandPlaylist already sets SAVE_AFTER_EXPANDING, so only
            // this loaded branch calls savePlaylist itself.
            this.radio.savePlaylist();
            if(playNow) {
               this.radio.mService.setPlaylist(this.radio.mPlaylist);
               this.radio.mService.notifyPlaylistChanged();
            }

            this.radio.updateNowPlaying();
            // A paused playlist gets its ticker started again after reload, as the Paused branch
            // of the audio receiver does.
            if(this.radio.mService != null && this.radio.isPlayingThisPlaylist() && this.radio.mService.getState() == PlaybackState.Paused && this.radio.ticker != null) {
               this.radio.ticker.start();
            }
         }
      } else if("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str)) {
         // A failed load falls back to building the playlist from the track resources and asking
         // the manager to expand it.
         this.radio.expandPlaylist();
      } else if("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str)) {
         boolean playNow = true;
         if(this.radio.mService == null || this.radio.mService.getPlaylist() != null && !this.radio.mService.getPlaylist().isSameAs(this.radio.mPlaylist)) {
            playNow = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode mode = this.radio.getPlaylistMode();
         Playlist playlist = Radio72155_PlaylistManager.getCurrentPlaylist();
         if(playlist != null) {
            this.radio.mPlaylist = playlist;
            this.radio.mPlaylist.setRepeatMode(repeatMode);
            this.radio.mPlaylist.setPlaylistMode(mode);
            this.radio.syncServicePlaylist(this.radio.mPlaylist);
            this.radio.refreshList(this.radio.getListView());
            if(playNow) {
               this.radio.mService.setPlaylist(this.radio.mPlaylist);
               this.radio.mService.notifyPlaylistChanged();
            }
         }

         // Runs even when getCurrentPlaylist returned null, so the spinner shown by expandPlaylist
         // is hidden after every expansion broadcast.
         this.radio.hideRefreshProgress();
      } else if("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)) {
         ;
      } else if("com.mivorio.dev130378.app241568.Radio72155.PlaylistManager.broadcast.ERROR".equals(str)) {
         String string = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
         if(string != null) {
            // valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect here,
            // hiding the spinner.
            switch(PlaylistStatus.valueOf(string)) {
            case ERROR_EXPANDING:
               this.radio.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}
