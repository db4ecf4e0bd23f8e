/*
 * Reconciles the cache service's per-track flags and states with the activity's playlist, storage
 * availability and playback service, then refreshes the list if anything changed. doInBackground
 * walks every playlist item, skipping nulls and stopping early on cancellation, and returns a
 * Boolean that onPostExecute reads on the UI thread. The no-argument constructor leaves radio
 * null, so it must be assigned before execute. With no playlist or no cache service the pass does
 * nothing and reports no change.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio20185CacheSyncTask extends AsyncTask {
    Radio20185 radio;

    Radio20185CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Any cache write below sets this to true, and that value decides whether onPostExecute
        // refreshes the adapter.
        boolean changed;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage state is read once per run, so the whole pass works from one snapshot.
            boolean isExternalStorageReadable = FileUtils.isExternalStorageReadable();
            boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // When the service plays a different playlist, its current item is ignored and
                // AudioItem.empty() is used for the comparisons instead.
                boolean isSameAs = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem serviceCurrentItem = isSameAs ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrentTrack = item.isSameAs(serviceCurrentItem);
                        if (radio.audioCacheService.isCached(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // The cached flag is cleared unless storage is readable and the cached
                            // file exists.
                            if (cacheItem.isFlagged() && !(isExternalStorageReadable && Radio20185.isCached(radio, key))) {
                                radio.audioCacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued items start downloading only when storage is writable and the
                            // item is cacheable and not a live stream.
                            if (isExternalStorageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isSameAs || !isCurrentTrack)) {
                                radio.audioCacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs for cached and uncached keys alike; when the service is
                        // neither playing nor paused, the current track's state is left as it is.
                        if (isSameAs && isCurrentTrack) {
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
                }
            } else {
                // Without a playback service, only stale cached flags are cleared and no states
                // are touched.
                int count = radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.isCached(key) && radio.audioCacheService.getItem(key).isFlagged() && !(isExternalStorageReadable && Radio20185.isCached(radio, key))) {
                            radio.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task or a run with no changes leaves the list as it is; otherwise the
        // adapter redraws with the new cache states.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
