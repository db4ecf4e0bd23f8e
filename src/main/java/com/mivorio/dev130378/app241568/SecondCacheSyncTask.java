/*
 * Runs on a background thread to align the audio cache service's entries with Radio72162's
 * playlist, then refreshes the list adapter if anything changed. Every cached item loses its flag
 * unless its file can be read locally, and queued items start downloading when storage is
 * writable. If the bound audio service plays this same playlist, its current item is given
 * STREAMING, PLAYING or PAUSED, and any other item left as PLAYING or STREAMING is set to STOPPED.
 * The Boolean from doInBackground decides whether onPostExecute notifies the adapter.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondCacheSyncTask extends AsyncTask {

    /**
     * Has to be set before the task starts, because doInBackground reads it without a null check.
     */
    Radio72162 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        
        // A missing playlist or cache service ends the run with false, so no refresh follows.
        if (radio.playlist == null || radio.audioCacheService == null) return false;
        
        boolean extReadable = FileUtils.isExternalStorageReadable();
        boolean extWritable = FileUtils.isExternalStorageWritable();
        
        if (radio.audioService != null) {
            // If the service's playlist differs, the empty item stands in as the current item, so
            // no entry matches it.
            boolean servicePlaylistMatches = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            
            AudioItem serviceItem = servicePlaylistMatches ? radio.audioService.getCurrentItem() : AudioItem.empty();
            
            int size = radio.playlist.size();
            
            // The loop stops early when cancelled, and updates already made remain in the cache
            // service.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                
                if (item == null) continue;
                
                String key = item.getUri();
                boolean isCurrentItem = item.isSameAs(serviceItem);
                
                if (radio.audioCacheService.isCached(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    
                    // The flag survives only when external storage is readable and
                    // Radio72162.isCached confirms the key. For example, a flagged key that is not
                    // cached locally is unflagged and marks changed.
                    if (cacheItem.isFlagged() && !(extReadable && Radio72162.isCached(radio, key))) {
                        radio.audioCacheService.setFlag(key, false);
                        changed = true;
                    }
                    
                    CacheState state = cacheItem.getState();
                    
                    // Queued downloads start only for cacheable items that are not live streams,
                    // and this does not mark changed.
                    if (extWritable && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            radio.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!servicePlaylistMatches || !isCurrentItem)) {
                        // A leftover PLAYING or STREAMING state on an item the service is not
                        // playing becomes STOPPED.
                        radio.audioCacheService.setState(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
                
                // Runs even for items without a cache entry. The state is written on every pass
                // while playing or paused, and changed is set even if nothing differed.
                if (servicePlaylistMatches && isCurrentItem) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setState(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.setState(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setState(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no audio service bound, only stale flags are cleared.
            int size = radio.playlist.size();
            
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                
                if (item == null) continue;
                
                String key = item.getUri();
                
                if (radio.audioCacheService.isCached(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    
                    if (cacheItem.isFlagged() && !(extReadable && Radio72162.isCached(radio, key))) {
                        radio.audioCacheService.setFlag(key, false);
                        changed = true;
                    }
                }
            }
        }
        
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        
        // The adapter is refreshed only for an uncancelled run that reported a change.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
