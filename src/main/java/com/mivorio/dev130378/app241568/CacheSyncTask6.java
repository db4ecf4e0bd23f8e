/*
 * Runs in the background to bring the cache service's per-item flags and states into line with
 * storage and with the playback service. doInBackground walks the activity's playlist, unflagging
 * cached entries whose file cannot be confirmed, starting queued downloads, stopping stale PLAYING
 * or STREAMING states and marking the current item. It returns whether any flag or state was
 * written, and onPostExecute refreshes the list adapter only on true. With no playback service
 * only the flag check runs; with no playlist or no cache service nothing is done.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6
        extends AsyncTask
{
    Radio72155 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if ((radio.mPlaylist != null) && (radio.mCacheService != null))
        {
            // Storage status is read once per pass, so every item is judged against the same
            // snapshot.
            boolean storageMounted = FileUtils.isExternalStorageReadable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if (radio.mService != null)
            {
                // An item only counts as current when the service plays this same playlist;
                // otherwise nowPlaying is an empty item.
                boolean isServicePlaylist = radio.mPlaylist.isSameAs(radio.mService.getPlaylist());
                AudioItem nowPlaying = isServicePlaylist ? radio.mService.getCurrentItem() : AudioItem.empty();
                int length = radio.mPlaylist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled pass stops early with
                // whatever changed holds so far.
                for (int i = 0; (i < length) && (!isCancelled()); i++)
                {
                    AudioItem playItem = radio.mPlaylist.getItem(i);
                    if (playItem != null)
                    {
                        String path = playItem.getUri();
                        boolean isCurrent = playItem.isSameAs(nowPlaying);
                        if (radio.mCacheService.isCached(path))
                        {
                            CacheItem cacheItem = radio.mCacheService.getItem(path);
                            // a cached entry whose file can no longer be confirmed is marked as not cached
                            if ((cacheItem.isFlagged()) && ((!storageMounted) || (!radio.isCached(path))))
                            {
                                radio.mCacheService.setFlag(path, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            if ((storageWritable) && (state == CacheState.QUEUED))
                            {
                                if ((playItem.isCacheable()) && (!playItem.getTrackType().isLiveStream()))
                                {
                                    // Starting a download leaves changed untouched.
                                    radio.mCacheService.startDownload(playItem.getUri(), false, false);
                                }
                            }
                            else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isServicePlaylist) || (!isCurrent)))
                            {
                                // Any item left PLAYING or STREAMING that is not the current item
                                // of the service's playlist is reset to STOPPED.
                                radio.mCacheService.setState(path, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs after the stop step, whether or not the item is cached.
                        // Example: if the service is streaming item 2 of this playlist, item 2 is
                        // set STREAMING while other playing items were already set STOPPED.
                        // changed becomes true even when the state was already the same.
                        if ((isServicePlaylist) && (isCurrent))
                        {
                            if (radio.mService.isPlaying())
                            {
                                if (radio.mService.isStreaming())
                                {
                                    radio.mCacheService.setState(path, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    radio.mCacheService.setState(path, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (radio.mService.isPaused())
                            {
                                radio.mCacheService.setState(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // With no playback service, only the unconfirmed-file flag check is applied.
                int length = radio.mPlaylist.size();
                changed = false;
                for (int i = 0; (i < length) && (!isCancelled()); i++)
                {
                    AudioItem playItem = radio.mPlaylist.getItem(i);
                    if (playItem != null)
                    {
                        String path = playItem.getUri();
                        if ((radio.mCacheService.isCached(path)) && (radio.mCacheService.getItem(path).isFlagged())
                                && ((!storageMounted) || (!radio.isCached(path))))
                        {
                            radio.mCacheService.setFlag(path, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else
        {
            if (radio.mPlaylist != null)
            {
                AudioCacheService cacheService = radio.mCacheService;
            }
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A false result or a cancelled task leaves the list untouched.
        if ((isCancelled()) || (!changed))
        {
            return;
        }

        BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }



}
