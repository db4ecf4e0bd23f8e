/*
 * On a background thread, walks the activity's playlist and brings each item's cache entry in line
 * with storage and with the audio service, returning whether anything changed. onPostExecute then
 * refreshes the list adapter on the UI thread. The radio field must be set before execute, since
 * it is used without a null check. Both loops stop early once the task is cancelled, and a
 * cancelled task never refreshes the list.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask extends AsyncTask<Object, Object, Object>
{
	Radio20169 radio;

	// Drops cache entries whose files are no longer usable and syncs item states with the player.
	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean shouldRefresh = false;
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			// Storage state is read once per run. Unreadable storage unflags every flagged entry
			// met, and unwritable storage skips all queued downloads.
			boolean readable = FileUtils.isExternalStorageReadable();
			boolean writeable = FileUtils.isExternalStorageWritable();
			if (radio.audioService != null)
			{
				// If the activity shows a different list than the service plays, currItem is an
				// empty item, so no entry counts as current.
				boolean isCurrentList = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				AudioItem currItem;
				if (isCurrentList)
				{
					currItem = radio.audioService.getCurrentItem();
				}
				else
				{
					currItem = AudioItem.empty();
				}
				final int count = radio.playlist.size();
				for (int index = 0; index < count && !this.isCancelled(); index++)
				{
					AudioItem item = radio.playlist.getItem(index);
					if (item != null)
					{
						String key = item.getUri();
						boolean isCurrItem;
						if (item.isSameAs(currItem))
						{
							isCurrItem = true;
						}
						else
						{
							isCurrItem = false;
						}
						if (radio.audioCacheService.isCached(key))
						{
							CacheItem ci = radio.audioCacheService.getItem(key);
							boolean hasFile = ci.isFlagged();
							if (hasFile)
							{
								// A flagged entry is unflagged when storage is unreadable or its
								// file cannot be found.
								if (!readable || !radio.isCachedFileAvailable(key))
								{
									radio.audioCacheService.setFlag(key, false);
									shouldRefresh = true;
								}
							}
							CacheState state = ci.getState();
							// Queued entries start downloading only when storage is writable and
							// the item is cacheable and not a live stream.
							if (writeable && state == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.getTrackType().isLiveStream())
								{
									radio.audioCacheService.startDownload(item.getUri(), false, false);
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// A PLAYING or STREAMING mark on anything other than the service's
								// current item is reset to STOPPED.
								if (!isCurrentList || !isCurrItem)
								{
									radio.audioCacheService.setState(key, CacheState.STOPPED);
									shouldRefresh = true;
								}
							}
						}
						// The current item's state follows the service: playing gives STREAMING or
						// PLAYING, paused gives PAUSED, anything else leaves it unchanged. This
						// runs even when the item had no cache entry.
						if (isCurrentList && isCurrItem)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setState(key, CacheState.STREAMING);
									shouldRefresh = true;
								}
								else
								{
									radio.audioCacheService.setState(key, CacheState.PLAYING);
									shouldRefresh = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setState(key, CacheState.PAUSED);
								shouldRefresh = true;
							}
						}
					}
				}
			}
			else
			{
				// With no audio service bound, only file availability is checked and states stay
				// as they are.
				final int count = radio.playlist.size();
				for (int index = 0; index < count && !this.isCancelled(); index++)
				{
					AudioItem item = radio.playlist.getItem(index);
					if (item != null)
					{
						String key = item.getUri();
						if (radio.audioCacheService.isCached(key))
						{
							CacheItem ci = radio.audioCacheService.getItem(key);
							boolean hasFile = ci.isFlagged();
							if (hasFile)
							{
								if (!readable || !radio.isCachedFileAvailable(key))
								{
									radio.audioCacheService.setFlag(key, false);
									shouldRefresh = true;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			if (radio.playlist != null)
			{
				AudioCacheService acs = radio.audioCacheService;
			}
		}
		// Any flag or state change made in either loop sets the result to true.
		return (new Boolean(shouldRefresh));
	}

	@Override
	protected final void onPostExecute(Object shouldRefreshList)
  {
    // The adapter is notified only when a change was recorded and the task was not cancelled; a
    // null adapter is skipped.
    if (!isCancelled() && (Boolean) shouldRefreshList)
    {
      BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) adapter.notifyDataSetChanged();
    }
  }

      @Override
      protected final void onCancelled() {}
    }
