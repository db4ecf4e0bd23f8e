/*
 * Adopts the playlist produced by the playlist manager service and keeps AudioService in step with
 * it. On PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes
 * Radio72160_PlaylistManager.getCurrentPlaylist(), keeps the activity's playlist mode, forces
 * repeat off, syncs the result with the service and redraws the list; only the loaded branch saves
 * the playlist again. PLAYLIST_NOT_LOADED falls back to expanding from resources, and an
 * ERROR_EXPANDING status only stops the refresh wheel. syncPlaylist carries over the service's
 * current track. The explicit setPlaylist afterwards happens only when the service held no
 * playlist or the activity's previous one.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72160$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio72160 radio;

    public Radio72160$PlaylistManagerReceiver(Radio72160 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (Radio72160.PLAYLIST_LOADED_RECEIVER.equals(action))
        {
            // This is computed before radio.playlist is replaced, because isSameAs must compare
            // the service's playlist with the activity's old one. For example, if the service
            // plays another screen's playlist this is false, and that playlist is left alone.
            boolean refreshCurrent = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService
                                                                                                                                     .getPlaylist()
                                                                                                                                     .isSameAs(radio.playlist))));

            // The mode is read before the swap, because getPlaylistMode takes it from
            // radio.playlist first and would otherwise return the new playlist's own mode.
            PlaylistMode savedMode = radio.getPlaylistMode();

            Playlist p = Radio72160_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity's playlist, the list and the
            // service untouched.
            if (p != null)
            {
                radio.playlist = p;

                // Repeat is always reset to OFF here; the REPEAT_MODE value saved in preferences
                // is not reapplied.
                radio.playlist.setRepeatMode(RepeatMode.OFF);
                radio.playlist.setPlaylistMode(savedMode);
                radio.syncPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Writes the adopted playlist back through the manager, with the activity's mode
                // already applied.
                radio.savePlaylist();

                if (refreshCurrent)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
                radio.updateNowPlaying();
                // If the service is paused on this playlist, the time label resumes blinking, as a
                // Paused broadcast would make it do.
                if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()))
                {
                    if (radio.audioService.getState() == PlaybackState.Paused)
                    {
                        radio.startTicker();
                    }
                }
            }
        }
        else if (Radio72160.PLAYLIST_NOT_LOADED_RECEIVER.equals(action))
        {
            // No saved playlist could be used, so it is rebuilt from the track resource arrays.
            // expandPlaylist also starts the refresh wheel, which the expanded or error branch
            // stops.
            radio.expandPlaylist();
        }
        else if (Radio72160.PLAYLIST_EXPANDED_RECEIVER.equals(action))
        {
            // The same capture-before-swap rule as in the loaded branch applies here.
            boolean refreshCurrent = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService
                                                                                                                                     .getPlaylist()
                                                                                                                                     .isSameAs(radio.playlist))));
            PlaylistMode savedMode = radio.getPlaylistMode();

            Playlist p = Radio72160_PlaylistManager.getCurrentPlaylist();
            if (p != null)
            {
                radio.playlist = p;

                radio.playlist.setRepeatMode(RepeatMode.OFF);
                radio.playlist.setPlaylistMode(savedMode);

                radio.syncPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());

                if (refreshCurrent)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }
            // The wheel stops even when no playlist came back.
            radio.hideRefreshProgress();
        }
        else if (Radio72160.PLAYLIST_SAVED_RECEIVER.equals(action))
        {
            // Do nothing, because no change in file or playlist
        }
        else if (Radio72160.PLAYLIST_ERROR_RECEIVER.equals(action))
        {
            // The status must name a PlaylistStatus constant, because valueOf throws otherwise.
            // Only ERROR_EXPANDING is acted on; every other status is ignored.
            String sv = intent.getStringExtra("com.mivorio.dev130378.app241568.PlaylistManager.extra.STATUS");
            if (sv != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(sv);
                switch (status)
                {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
