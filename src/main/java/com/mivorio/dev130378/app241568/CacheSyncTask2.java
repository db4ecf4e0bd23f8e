/*
 * Background sync between Radio20171's playlist and its cache service records, shaped by what the
 * audio service is playing. Each cached track has its flag cleared when external storage is
 * unreadable or isCachedLocally says the file is gone. QUEUED cacheable, non-live tracks start
 * downloading if storage is writable. PLAYING or STREAMING drops to STOPPED for every track but
 * the current one. With no audio service only the flag pass runs. Any change makes onPostExecute
 * notify the list adapter.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
	
	/**
	 * Assigned by the caller before execute; a null value fails in doInBackground.
	 */
	Radio20171 radio;

	@Override
	protected final void onCancelled() 
	{
	}

	@Override
	protected final Object doInBackground(Object[] params) 
	{
		boolean dataChanged = false;

		if (radio.playlist != null && radio.cacheService != null)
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
					// A service playing a different playlist leaves every track compared with an
					// empty item, not its current track.
					currentItem = AudioItem.empty();
				}

				int numItems = radio.playlist.size();

				// The loop stops early once the task is cancelled.
				for (int i = 0; i < numItems && !isCancelled(); ++i)
				{
					AudioItem item = radio.playlist.getItem(i);

					if (item != null)
					{
						String url = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);

						if (radio.cacheService.isCached(url))
						{
							CacheItem cacheItem = radio.cacheService.getItem(url);

							if (cacheItem.isFlagged())
							{
								if (!externalRead || !radio.isCachedLocally(url))
								{
									radio.cacheService.setFlag(url, false);
									dataChanged = true;
								}
							}

							CacheState cacheState = cacheItem.getState();

							if (externalWrite && cacheState == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.getTrackType().isLiveStream())
								{
									radio.cacheService.startDownload(item.getUri(), false, false);
								}
							}
							else if (cacheState == CacheState.PLAYING 
								|| cacheState == CacheState.STREAMING)
							{
								if (!isSamePlaylist || !isCurrent)
								{
									radio.cacheService.setState(url, CacheState.STOPPED);
									dataChanged = true;
								}
							}
						}

						// Runs even for uncached tracks and after the STOPPED reset, so the
						// current track gets STREAMING, PLAYING or PAUSED from the service.
						// Example: the service is paused on track 0, so track 0 becomes PAUSED and
						// dataChanged is true.
						if (isSamePlaylist && isCurrent)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.cacheService.setState(url, CacheState.STREAMING);
									dataChanged = true;
								}
								else
								{
									radio.cacheService.setState(url, CacheState.PLAYING);
									dataChanged = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.cacheService.setState(url, CacheState.PAUSED);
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

						if (radio.cacheService.isCached(url))
						{
							CacheItem cacheItem = radio.cacheService.getItem(url);

							if (cacheItem.isFlagged())
							{
								if (!externalRead || !radio.isCachedLocally(url))
								{
									radio.cacheService.setFlag(url, false);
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
			if (radio.cacheService != null)
			{

			}
		}

		return new Boolean(dataChanged);
	}

	@Override
	protected final void onPostExecute(Object result) 
	{
		Boolean dataChanged = (Boolean)result;

		// Cancellation suppresses the refresh even if records changed.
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
