/*
 * Runs in the background to match the cache service's records for each item of a Radio72154
 * playlist against storage and the audio service's playback, returning whether any record was
 * written. With an audio service bound, it checks cached flags against files, requests queued
 * items again, and moves play states to the service's current item. Without one, only the cached
 * flags are checked. onPostExecute then refreshes the list adapter on the UI thread if the result
 * is true.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask
{
    /**
     * Set by the caller before execute; doInBackground dereferences it immediately, and no
     * constructor assigns it.
     */
    Radio72154 owner;
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Any setCached or setState call sets this true and nothing sets it back, so one write is
        // enough to refresh the list.
        boolean changed = false;
        if (owner.playlist != null && owner.cacheService != null)
        {
            // Storage state is sampled once, before the loop, and not checked again per item.
            boolean canRead = FileUtils.isExternalStorageReadable();
            boolean canWrite = FileUtils.isExternalStorageWritable();
            if (owner.audioService != null)
            {
                boolean isCurrentPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrentPlaylist)
                {
                    // Only when the screen's playlist is the service's does the service's current
                    // item count. Otherwise AudioItem.empty() is compared, and since states change
                    // only when isCurrentPlaylist is also true, each playing or streaming entry
                    // here is stopped.
                    currentItem = owner.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                int j = owner.playlist.size();
                int i = 0;
                // The loop checks isCancelled before each item, so a cancel ends it between items,
                // keeping writes already made.
                while (i < j && !this.isCancelled()) 
                {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUrl();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (owner.cacheService.contains(url))
                        {
                            Object entry = owner.cacheService.getItem(url);
                            if (((CacheItem) (entry)).isCached())
                            {
                                boolean fileExists;
                                // The cached mark is kept only if storage is readable and
                                // access$3200 confirms the url's file. For example, with canRead
                                // false, every marked entry visited is set uncached.
                                if (canRead && Radio72154.access$3200(owner, url))
                                {
                                    fileExists = true;
                                } else
                                {
                                    fileExists = false;
                                }
                                if (!fileExists)
                                {
                                    owner.cacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                            // entry now holds the CacheState instead of the CacheItem it held
                            // above.
                            entry = ((CacheItem) (entry)).getState();
                            // With storage writable, a QUEUED entry is requested again only when
                            // the item is cacheable and its source reports not available;
                            // requestCache gets false for both flags.
                            if (canWrite && entry == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getSource().isAvailable())
                                {
                                    owner.cacheService.requestCache(item.getUrl(), false, false);
                                }
                            } else
                            if (entry == CacheState.PLAYING || entry == CacheState.STREAMING)
                            {
                                // PLAYING or STREAMING on anything other than the service's
                                // current item in this playlist is reset to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentItem)
                                {
                                    owner.cacheService.setState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item's state is copied from the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused, and unchanged otherwise.
                        // This is written, and changed set, on every run in those states, even
                        // when the url was not found in the cache service.
                        if (isCurrentPlaylist && isCurrentItem)
                        {
                            if (owner.audioService.isPlaying())
                            {
                                if (owner.audioService.isStreaming())
                                {
                                    owner.cacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    owner.cacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (owner.audioService.isPaused())
                            {
                                owner.cacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else
            {
                // No audio service means no play state to copy, so only the cached-file check
                // runs.
                int k = owner.playlist.size();
                int l = 0;
                while (l < k && !this.isCancelled()) 
                {
                    AudioItem item = owner.playlist.getItem(l);
                    if (item != null)
                    {
                        String url = item.getUrl();
                        // getItem is called only once contains(url) is true, because &&
                        // short-circuits.
                        if (owner.cacheService.contains(url) && owner.cacheService.getItem(url).isCached())
                        {
                            boolean fileExists;
                            if (canRead && Radio72154.access$3200(owner, url))
                            {
                                fileExists = true;
                            } else
                            {
                                fileExists = false;
                            }
                            if (!fileExists)
                            {
                                owner.cacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                    l++;
                }
            }
        } else
        if (owner.playlist != null)
        {
            AudioCacheService service = owner.cacheService;
        }
        return new Boolean(changed);
    }

    /**
     * Left empty, so a cancelled run never refreshes the list, even though some records may
     * already be updated.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        result = (Boolean)result;
        // Refresh only after an uncancelled run that wrote something, and only if the adapter is
        // non-null.
        if (!isCancelled() && ((Boolean) (result)).booleanValue())
        {
            result = (BaseAdapter)owner.getListAdapter();
            if (result != null)
            {
                ((BaseAdapter) (result)).notifyDataSetChanged();
            }
        }
    }
}
