/*
 * After binding, it stores the audio service, refreshes the now-playing display and reconciles the
 * activity's playlist with the service's. A matching non-empty service list replaces the
 * activity's own instance. An empty or missing service list is replaced by the activity's list. A
 * pending needsSync then starts track 0 once and clears itself.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection
{
	final Radio20170 radio;

	PlaylistServiceConnection(Radio20170 radio)
	{
    this.radio = radio;
  }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
    radio.audioService = (AudioService) ((ServiceBinder) service).getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();
    // ticker is started only when the service is paused while playing from this activity, checked
    // after the service reference is known to be non-null.
    if (radio.audioService != null && radio.isPlayingFromService() && radio.audioService.getState() == PlaybackState.Paused)
    {
      radio.ticker.start();
    }
    if (radio.playlist != null && radio.audioService != null)
    {
      Playlist serviceList = radio.audioService.getPlaylist();
      if (serviceList != null && serviceList.size() != 0)
      {
        // A non-empty service list that differs is left unchanged on both sides; only the
        // needsSync step below still runs.
        if (radio.playlist.isSameAs(serviceList))
        {
          radio.playlist = serviceList;
          radio.audioService.notifyPlaylistChanged();
          radio.audioService.setPlayMode(Radio20170.sFirstRun);
          PlaylistAdapter pa = (PlaylistAdapter) radio.getListAdapter();
          if (pa != null)
          {
            pa.setPlaylist(serviceList);
          }
        }
      }
      else
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.notifyPlaylistChanged();
        radio.audioService.setPlayMode(Radio20170.sFirstRun);
      }

      if (radio.needsSync)
      {
        radio.playTrack(0);
        radio.needsSync = false;
      }
    }
  }

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
    radio.serviceBound = false;
  }
}
