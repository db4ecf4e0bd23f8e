/*
 * Background pass that lines up the cache service's record for each playlist entry with external
 * storage and the playback service, and reports whether anything changed. With a playback service
 * it drops stale ready flags, starts downloads for queued tracks, stops records wrongly marked as
 * playing and writes the live state of the current track. Without one it only drops stale flags. A
 * null playlist or cache service means nothing is done.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask {
    /**
     * No constructor assigns this field; set it before execute, because doInBackground uses it
     * straight away without a null check.
     */
    Radio20176 radio;

    @Override
    protected final Object doInBackground(Object[] objects) {
        boolean updated = false;
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean canReadExternal = FileUtils.isExternalStorageReadable();
            boolean canWriteExternal = FileUtils.isExternalStorageWritable();
            int i;
            if (this.radio.audioService != null) {
                // The service's current item is trusted only when the service holds this same
                // playlist; every later isCurrent test also needs canUseServiceState.
                boolean canUseServiceState = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem currentItem = canUseServiceState ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                i = 0;
                int size = this.radio.playlist.size();
                while (i < size) {
                    // Checked before each item, so a cancelled run returns only the changes made
                    // so far.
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
                                // A ready item keeps its flag only when storage is readable and
                                // its cached file exists.
                                if (!(canReadExternal && Radio20176.isCached(this.radio, key))) {
                                    this.radio.audioCacheService.setFlag(key, false);
                                    updated = true;
                                }
                            }
                            CacheState currentState = cacheItem.getState();
                            // Downloads start only with writable storage, a cacheable item and a
                            // track type that is not a live stream; starting one does not mark the
                            // run as updated.
                            if (canWriteExternal && currentState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) && !(canUseServiceState && isCurrent)) {
                                // Example: record A says STREAMING while the service's current
                                // item is B, so A becomes STOPPED here and B is set below; the
                                // current item is skipped so it is not reset just before being
                                // rewritten.
                                this.radio.audioCacheService.setState(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // This applies even when the item has no cache record, and it makes no
                        // change when the service is neither playing nor paused.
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
                // Without a playback service, only the stale-flag check runs.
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
                                if (!(canReadExternal && Radio20176.isCached(this.radio, key2))) {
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
        // The list is refreshed only for a run that was not cancelled and changed at least one
        // record.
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
