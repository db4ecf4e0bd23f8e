/*
 * Updates the Radio20180 activity's player controls from broadcasts sent by the audio service.
 * Each broadcast is handled only while the service is playing the activity's own playlist. State
 * changes set the title, the play/pause buttons, the ticker and the seek bar, and then redraw the
 * list. Position changes update the elapsed time, now-playing text changes update the title, and
 * error broadcasts show their message as the title.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio20180$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose package-visible fields and helpers this receiver reads and changes
	 * directly.
	 */
	final Radio20180 activity;
	
	public Radio20180$AudioServiceReceiver(Radio20180 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts are ignored while the service is unbound, the activity has no playlist, or
		// the service is playing a different playlist.
		if(activity.isServicePlayingPlaylist())
		{
			if("com.mivorio.dev130378.app241568.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.STATE");
				intent.getIntExtra("com.mivorio.dev130378.app241568.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant, because Enum.valueOf throws
				// on null or on an unknown name.
				switch(PlaybackState.valueOf(state))
				{
				case Preparing:
					if(activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					// Stopping the ticker also makes the time view visible again, which is done
					// for Preparing, Stopped and Playing.
					activity.stopTicker();
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;

				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTicker();
					// The title is blanked unless it already shows the "no track" text, so that
					// placeholder stays on screen after a stop.
					if ((activity.statusText != null) &&
							(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTicker();
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the ticker; every other handled state
					// stops it.
					activity.startTicker();
					break;

				default:
					break;
				}

				// The list is redrawn after every state change so the rows can reflect the new
				// state.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if(listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev130378.app241568.broadcast.POSITION_CHANGED".equals(action))
			{
				// The elapsed time is updated in both branches; only the seek bar depends on the
				// view being present.
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra(
							"com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app241568.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev130378.app241568.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app241568.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the "no track" string, so the title is never left
				// blank for that reason.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped))
				{
					if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
					{
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if(!"com.mivorio.dev130378.app241568.broadcast.TRACK_CHANGED".equals(action) &&
					"com.mivorio.dev130378.app241568.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra(
						"com.mivorio.dev130378.app241568.extra.ERROR_MESSAGE");
				if(errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
