/*
 * Reconciles a Radio20179 playlist with its cache service off the UI thread, then refreshes the
 * list if anything changed. doInBackground walks every playlist item. It clears flags on entries
 * whose cached file is not readable, starts downloads for queued entries and, while the bound
 * audio service plays this same playlist, writes the current item's playback state into the cache.
 * It returns a Boolean that onPostExecute uses to decide whether to notify the adapter.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask22
extends AsyncTask<Object, Void, Object> {
    /**
     * This field must be set before execute, because every callback dereferences it without a null
     * check.
     */
    Radio20179 radio;

    CacheSyncTask22() {
    }

    @Override
    protected final Object doInBackground(Object[] object) {
        boolean changed;
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            boolean readable = FileUtils.isExternalStorageReadable();
            boolean writable = FileUtils.isExternalStorageWritable();
            if (this.radio.audioService != null) {
                // When the service plays another playlist, currentItem is AudioItem.empty(), so no
                // item counts as current and only stale states get cleaned.
                boolean samePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.size();
                changed = false;
                // isCancelled is checked on each pass, so a cancel ends the walk early and returns
                // whatever changed so far.
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String name = audioItem.getUri();
                    boolean isCurrent = audioItem.isSameAs(currentItem);
                    if (this.radio.cacheService.isCached(name)) {
                        CacheItem cacheItem = this.radio.cacheService.getItem(name);
                        // A complete entry loses its flag unless storage is readable and the item
                        // has its cached file.
                        if (cacheItem.isFlagged() && !(readable && this.radio.isCached(name))) {
                            this.radio.cacheService.setFlag(name, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Queued entries start downloading only on writable storage for cacheable,
                        // non-stream items. Otherwise a PLAYING or STREAMING state left on a
                        // non-current item becomes STOPPED.
                        if (writable && cacheState == CacheState.QUEUED) {
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                // Starting a download does not set changed by itself.
                                this.radio.cacheService.startDownload(audioItem.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            // Example: a non-current entry left in STREAMING is set to STOPPED
                            // here and sets changed, so the list redraws.
                            this.radio.cacheService.setState(name, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the service's current item gets past this check, and it receives a
                    // state even when it has no cache entry.
                    if (!samePlaylist || !isCurrent) continue;
                    // Playing becomes STREAMING or PLAYING depending on isStreaming, paused
                    // becomes PAUSED, and any other service state leaves the entry unchanged.
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.cacheService.setState(name, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.radio.cacheService.setState(name, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.radio.audioService.isPaused()) continue;
                    this.radio.cacheService.setState(name, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // With no audio service, only the flag check runs and playback states stay
                // untouched.
                int size = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String name = audioItem.getUri();
                    if (this.radio.cacheService.isCached(name) && this.radio.cacheService.getItem(name).isFlagged() && !(readable && this.radio.isCached(name))) {
                        this.radio.cacheService.setFlag(name, false);
                        changed = true;
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean)object;
        // The adapter is notified only after an uncancelled run that changed something; a false
        // result leaves the list as drawn.
        if (!this.isCancelled() && result) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
