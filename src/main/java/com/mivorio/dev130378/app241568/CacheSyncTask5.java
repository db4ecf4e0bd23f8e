/*
 * Brings the cache service's records for each item of a Radio72153 playlist in line with storage
 * and with the audio service, then refreshes the list if anything changed. With an audio service
 * bound, each cached entry's flag is checked against its file, queued entries may be downloaded
 * again, and play states are moved to match the service's current item. Without one, only the
 * flags are checked. Each write to the cache service sets the result true, and onPostExecute reads
 * that result on the UI thread.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask
{
    /**
     * No constructor sets this, so it must be assigned before execute; doInBackground reads
     * owner.playlist at once.
     */
    Radio72153 owner;
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Becomes true on any setFlag or setState call and is never reset, so one write anywhere
        // in the loop is enough to refresh the list.
        boolean changed = false;
        if (owner.playlist != null && owner.cacheService != null)
        {
            // Both checks are read once per run, so a storage change during the loop is only seen
            // on the next run.
            boolean canRead = FileUtils.isExternalStorageReadable();
            boolean canWrite = FileUtils.isExternalStorageWritable();
            if (owner.audioService != null)
            {
                boolean isCurrentPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                AudioItem currentItem;
                // For another playlist the comparison uses AudioItem.empty(). isCurrentItem only
                // matters together with isCurrentPlaylist, so in that case every playing or
                // streaming entry of this playlist is stopped.
                if (isCurrentPlaylist)
                {
                    currentItem = owner.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                int j = owner.playlist.size();
                int i = 0;
                // isCancelled is checked before each item, so a cancel stops the loop between
                // items, and writes already made stay in the cache service.
                while (i < j && !this.isCancelled()) 
                {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (owner.cacheService.isCached(url))
                        {
                            Object entry = owner.cacheService.getItem(url);
                            if (((CacheItem) (entry)).isFlagged())
                            {
                                boolean fileExists;
                                // A flag is kept only when storage is readable and owner.isCached
                                // confirms the file. For example, when canRead is false, every
                                // flagged entry visited loses its flag, whether or not the file is
                                // present.
                                if (canRead && owner.isCached(url))
                                {
                                    fileExists = true;
                                } else
                                {
                                    fileExists = false;
                                }
                                if (!fileExists)
                                {
                                    owner.cacheService.setFlag(url, false);
                                    changed = true;
                                }
                            }
                            // From here on, entry holds the item's CacheState rather than the
                            // CacheItem.
                            entry = ((CacheItem) (entry)).getState();
                            // Queued entries are requested again only when storage is writable and
                            // the item is not a live stream.
                            if (canWrite && entry == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream())
                                {
                                    owner.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else
                            if (entry == CacheState.PLAYING || entry == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING mark on an item that is not the service's
                                // current item of this playlist is reset to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentItem)
                                {
                                    owner.cacheService.setState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item's state is written from the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused, and left alone otherwise.
                        // This runs even if the url was not found in the cache service, and it
                        // sets changed on every such run, even when the state is already that
                        // value.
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
                // With no audio service there is no play state to copy, so only the flag check
                // runs and states stay as they are.
                int k = owner.playlist.size();
                int l = 0;
                while (l < k && !this.isCancelled()) 
                {
                    AudioItem item = owner.playlist.getItem(l);
                    if (item != null)
                    {
                        String url = item.getUri();
                        // getItem is reached only after isCached(url) returns true, because &&
                        // short-circuits.
                        if (owner.cacheService.isCached(url) && owner.cacheService.getItem(url).isFlagged())
                        {
                            boolean fileExists;
                            if (canRead && owner.isCached(url))
                            {
                                fileExists = true;
                            } else
                            {
                                fileExists = false;
                            }
                            if (!fileExists)
                            {
                                owner.cacheService.setFlag(url, false);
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
     * Empty, so a cancelled run never refreshes the list, even if it already changed some cache
     * records.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        result = (Boolean)result;
        // The list is refreshed only after a run that was not cancelled and changed something; a
        // null adapter is skipped.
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
