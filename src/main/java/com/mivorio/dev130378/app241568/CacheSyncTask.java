/*
 * Background pass that brings the cache service's per-track records in line with Radio20170's
 * playlist and the audio service's playback. For each cached track, the flag is cleared if
 * external storage can't be read or the screen says the file isn't cached. Queued downloads start
 * when storage is writable, and PLAYING or STREAMING resets to STOPPED unless the track is current
 * in the service's own playlist. Without an audio service only the flag check runs. The Boolean
 * from doInBackground tells onPostExecute whether to refresh the list.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	
	/**
	 * Has to be set before execute, since doInBackground dereferences it without a null check.
	 */
	Radio20170 radio;

	@Override
	protected final void onCancelled() 
	{
	}

	@Override
	protected final Object doInBackground(Object[] params) 
	{
		boolean dataChanged = false;

		if (radio.playlist != null && radio.audioCacheService != null)
		{
			boolean externalRead = FileUtils.isExternalStorageReadable();
			boolean externalWrite = FileUtils.isExternalStorageWritable();

			if (radio.audioService != null)
			{
				boolean isSamePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				AudioItem currentItem;

				if (isSamePlaylist)
				{
					currentItem = radio.audioService.getCurrentItem();
				}
				else
				{
					// When the service holds another playlist, tracks are compared with an empty
					// item instead of the service's current track.
					currentItem = AudioItem.empty();
				}

				int numItems = radio.playlist.size();

				// Testing isCancelled on each step lets a cancel stop the walk between items.
				for (int i = 0; i < numItems && !isCancelled(); ++i)
				{
					AudioItem item = radio.playlist.getItem(i);

					if (item != null)
					{
						String url = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);

						if (radio.audioCacheService.isCached(url))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(url);

							if (cacheItem.isFlagged())
							{
								if (!externalRead || !radio.isCached(url))
								{
									radio.audioCacheService.setFlag(url, false);
									dataChanged = true;
								}
							}

							CacheState cacheState = cacheItem.getState();

							if (externalWrite && cacheState == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.getTrackType().isLiveStream())
								{
									radio.audioCacheService.startDownload(item.getUri(), false, false);
								}
							}
							else if (cacheState == CacheState.PLAYING 
								|| cacheState == CacheState.STREAMING)
							{
								if (!isSamePlaylist || !isCurrent)
								{
									radio.audioCacheService.setState(url, CacheState.STOPPED);
									dataChanged = true;
								}
							}
						}

						// This runs after the reset above and whether or not the track is cached,
						// so the current track ends as STREAMING, PLAYING or PAUSED. Any other
						// service state leaves it untouched. Example: the service streams track 2,
						// so track 2 is marked STREAMING and dataChanged becomes true even if it
						// already was.
						if (isSamePlaylist && isCurrent)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setState(url, CacheState.STREAMING);
									dataChanged = true;
								}
								else
								{
									radio.audioCacheService.setState(url, CacheState.PLAYING);
									dataChanged = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setState(url, CacheState.PAUSED);
								dataChanged = true;
							}
						}
					}
				}
			}
			else
			{
				int numItems = radio.playlist.size();

				for (int i = 0; i < numItems && !isCancelled(); ++i)
				{
					AudioItem item = radio.playlist.getItem(i);

					if (item != null)
					{
						String url = item.getUri();

						if (radio.audioCacheService.isCached(url))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(url);

							if (cacheItem.isFlagged())
							{
								if (!externalRead || !radio.isCached(url))
								{
									radio.audioCacheService.setFlag(url, false);
									dataChanged = true;
								}
							}
						}
					}
				}
			}
		}
		else if (radio.playlist != null)
		{
			if (radio.audioCacheService != null)
			{

			}
		}

		return new Boolean(dataChanged);
	}

	@Override
	protected final void onPostExecute(Object result) 
	{
		Boolean dataChanged = (Boolean)result;

		// A cancelled task skips the list refresh even when records changed.
		if (!isCancelled())
		{
			if (dataChanged)
			{
				BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();

				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
