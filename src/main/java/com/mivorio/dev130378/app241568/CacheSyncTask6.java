package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's entries in line with storage state and the
 * current playback state of each playlist item.
 */
final class CacheSyncTask6
        extends AsyncTask
{
    Radio72155 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without both a playlist and a cache service nothing is checked and the result is false.
        if ((radio.playlist != null) && (radio.audioCacheService != null))
        {
            boolean storageMounted = FileUtils.isStorageMounted();
            boolean storageWritable = FileUtils.isStorageWritable();
            if (radio.audioService != null)
            {
                // nowPlaying becomes an empty item when the service holds a different playlist, so
                // no entry matches as current.
                boolean isServicePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem nowPlaying = isServicePlaylist ? radio.audioService.getCurrentItem() : AudioItem.createEmpty();
                int length = radio.playlist.size();
                changed = false;
                // The loop checks isCancelled on each pass, so a cancel stops it between items.
                for (int i = 0; (i < length) && (!isCancelled()); i++)
                {
                    AudioItem playItem = radio.playlist.getItem(i);
                    if (playItem != null)
                    {
                        String path = playItem.getPath();
                        boolean isCurrent = playItem.isSameItem(nowPlaying);
                        if (radio.audioCacheService.contains(path))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(path);
                            // a cached entry whose file can no longer be confirmed is marked as not cached
                            if ((cacheItem.isCached()) && ((!storageMounted) || (!radio.isItemProtected(path))))
                            {
                                radio.audioCacheService.setCached(path, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries are re-queued only when storage can be written and
                            // the item is cacheable and not local.
                            if ((storageWritable) && (state == CacheState.QUEUED))
                            {
                                if ((playItem.isCacheable()) && (!playItem.getLocation().isLocal()))
                                {
                                    radio.audioCacheService.queueDownload(playItem.getPath(), false, false);
                                }
                            }
                            else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isServicePlaylist) || (!isCurrent)))
                            {
                                radio.audioCacheService.setState(path, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written on every pass, even if it has not
                        // changed, so changed is set whenever the service is playing or paused.
                        if ((isServicePlaylist) && (isCurrent))
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setState(path, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    radio.audioCacheService.setState(path, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setState(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // With no audio service, only the cached flags are checked; playback states are
                // left as they are.
                int length = radio.playlist.size();
                changed = false;
                for (int i = 0; (i < length) && (!isCancelled()); i++)
                {
                    AudioItem playItem = radio.playlist.getItem(i);
                    if (playItem != null)
                    {
                        String path = playItem.getPath();
                        if ((radio.audioCacheService.contains(path)) && (radio.audioCacheService.getItem(path).isCached())
                                && ((!storageMounted) || (!radio.isItemProtected(path))))
                        {
                            radio.audioCacheService.setCached(path, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else
        {
            if (radio.playlist != null)
            {
                AudioCacheService cacheService = radio.audioCacheService;
            }
            changed = false;
        }
        // The boxed flag tells onPostExecute whether the list needs redrawing.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task or a pass with no changes skips the adapter refresh.
        if ((isCancelled()) || (!changed))
        {
            return;
        }

        BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }



}
