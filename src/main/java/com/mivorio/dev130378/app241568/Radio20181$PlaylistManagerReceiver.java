/*
 * Handles the playlist manager's broadcasts for the Radio20181 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's static current playlist, reset its repeat mode to OFF
 * and keep the activity's playlist mode. They then push it to the list and also to the audio
 * service, when the service held no playlist or the same one. A failed load falls back to
 * expanding from resources, and an expand completion or expand error hides the refresh spinner.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20181$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio20181 activity;

   public Radio20181$PlaylistManagerReceiver(Radio20181 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context aContext, Intent aIntent) {
      String action = aIntent.getAction();
      if ("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // syncAudio must be computed before activity.playlist is replaced, because isSameAs
         // compares against the old playlist.
         boolean syncAudio = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
         RepeatMode repeatMode = RepeatMode.OFF;
         // Read before the swap, so the new playlist inherits the old one's mode, or else the
         // service's, or SEQUENTIAL.
         PlaylistMode playMode = activity.getPlaylistMode();
         Playlist loadedPlaylist = Radio20181_PlaylistManager.getCurrentPlaylist();
         if (loadedPlaylist != null) {
            activity.playlist = loadedPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateList(activity.getListView());
            // Only the load path saves here; the expand path asks the manager to save through the
            // SAVE_AFTER_EXPANDING extra.
            activity.savePlaylist();
            if (syncAudio) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
            activity.updateNowPlaying();
            // Resumes the blinking time when the service is paused on this playlist.
            if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
               if (activity.ticker != null) {
                  activity.ticker.start();
               }
            }
         }
      } else if ("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No saved playlist could be used, so the playlist is rebuilt from the resource arrays
         // through the manager's EXPAND action.
         activity.expandPlaylist();
      } else if ("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean syncAudio = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playMode = activity.getPlaylistMode();
         Playlist loadedPlaylist = Radio20181_PlaylistManager.getCurrentPlaylist();
         if (loadedPlaylist != null) {
            activity.playlist = loadedPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateList(activity.getListView());
            if (syncAudio) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
         }
         // Runs even when no playlist came back, so the spinner started by expandPlaylist stops in
         // either case.
         activity.hideRefreshProgress();
      } else if ("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.mivorio.dev130378.app241568.Radio20181.PlaylistManager.broadcast.ERROR".equals(action)) {
         String status = aIntent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
         if (status != null) {
            // Only ERROR_EXPANDING is acted on; valueOf throws if the status names no
            // PlaylistStatus constant.
            switch (PlaylistStatus.valueOf(status)) {
            case ERROR_EXPANDING:
               activity.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}
