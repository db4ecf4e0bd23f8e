/*
 * Background pass that lines up the cache service's record for each playlist entry with external
 * storage and the playback service. It returns whether any record changed, so onPostExecute knows
 * whether to refresh the list. With a playback service it clears stale ready flags, starts
 * downloads for queued tracks, stops records wrongly marked as playing and writes the current
 * track's live state; without one it only clears stale flags. Nothing is done when the playlist or
 * the cache service is null.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    /**
     * No constructor sets this field; it must be assigned before execute, because doInBackground
     * dereferences it without a null check.
     */
    Radio20175 radio;

    @Override
    protected final Object doInBackground(Object[] objects) {
        boolean updated = false;
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean canReadExternal = FileUtils.isExternalStorageReadable();
            boolean canWriteExternal = FileUtils.isExternalStorageWritable();
            int i;
            if (this.radio.audioService != null) {
                // The service's current item only counts when the service holds this same
                // playlist, and every later isCurrent test is paired with canUseServiceState.
                boolean canUseServiceState = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem currentItem = canUseServiceState ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                i = 0;
                int size = this.radio.playlist.size();
                while (i < size) {
                    // Cancellation is checked before each item, so a cancelled run returns only
                    // the changes made up to that point.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.radio.audioCacheService.isCached(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            if (cacheItem.isFlagged()) {
                                // A ready item keeps its flag only when external storage is
                                // readable and its cached file exists.
                                if (!(canReadExternal && this.radio.isCached(key))) {
                                    this.radio.audioCacheService.setFlag(key, false);
                                    updated = true;
                                }
                            }
                            CacheState currentState = cacheItem.getState();
                            // A queued record starts downloading only with writable storage, a
                            // cacheable item and a track type that is not a live stream; starting
                            // a download does not set updated.
                            if (canWriteExternal && currentState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) && !(canUseServiceState && isCurrent)) {
                                // Example: record A says PLAYING but the service's current item is
                                // B, so A drops to STOPPED here and B's state is written below;
                                // the current item is exempt so it is not reset just before being
                                // rewritten.
                                this.radio.audioCacheService.setState(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // This runs even when the item has no cache record, and it leaves the
                        // state alone when the service is neither playing nor paused.
                        if (canUseServiceState && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(key, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.radio.audioCacheService.setState(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a playback service only the stale-flag check runs.
                i = 0;
                int size2 = this.radio.playlist.size();
                while (i < size2) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item2 = this.radio.playlist.getItem(i);
                    if (item2 != null) {
                        String key2 = item2.getUri();
                        if (this.radio.audioCacheService.isCached(key2)) {
                            if (this.radio.audioCacheService.getItem(key2).isFlagged()) {
                                if (!(canReadExternal && this.radio.isCached(key2))) {
                                    this.radio.audioCacheService.setFlag(key2, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        } else if (this.radio.playlist != null) {
            AudioCacheService acs = this.radio.audioCacheService;
        }
        return Boolean.valueOf(updated);
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean updated = (Boolean) object;
        // The adapter is notified only when the run was not cancelled and at least one record
        // changed.
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
