/*
 * Applies playlist manager broadcasts to the activity. After a load or an expand, it adopts the
 * manager's current playlist, resets its repeat mode to OFF, keeps the activity's playlist mode,
 * passes it to the audio service and rebinds the list. A failed load falls back to an expand
 * request. An expand that finishes, or an ERROR with status ERROR_EXPANDING, hides the refresh
 * spinner. Only the load path also saves the playlist and refreshes the playback controls.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver for the playlist manager broadcasts.
 */
public class Radio72168$PlaylistManagerReceiver extends BroadcastReceiver
{
    public Radio72168$PlaylistManagerReceiver(Radio72168 audioActivity)
    {
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: the service takes the new list here
            // only if it held none or held one that isSameAs the old activity playlist.
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode defaultMode = RepeatMode.OFF;
            // Read before the swap, so the mode comes from the old playlist, or else from the
            // service, or is SEQUENTIAL when neither exists.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager publishes its result in a static slot; a null leaves the activity's
            // playlist and screen unchanged.
            final Playlist newPlaylist = Radio72168_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(defaultMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // With a bound service, this matches the service's current track in the new list
                // and hands the list over.
                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());

                // Writes the adopted list back through the manager's SAVE action.
                activity.savePlaylist();

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                activity.refreshPlaybackUi();

                // A paused service gets the blinking time text back once the new list is shown.
                if (activity.audioService != null && activity.isPlaylistActive()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startProgressBlink();
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved list, so the list is rebuilt with an EXPAND request instead.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once saved
        } else if ("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same adoption as the loaded case, but without saving or refreshing the controls;
            // expandPlaylist already asks the manager to save after expanding.
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode defaultMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist newPlaylist = Radio72168_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(defaultMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Runs whether or not a playlist arrived, so the spinner stops at the end of every
            // expand.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app241568.Radio72168.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING has an effect
                // here, which is to stop the spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    final Radio72168 activity;
}
