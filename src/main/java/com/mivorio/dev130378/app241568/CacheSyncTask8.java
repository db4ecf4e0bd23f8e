/*
 * Runs a background pass that brings the cache service's per-track records into line with storage
 * and with the playback service, then refreshes the list if anything changed. doInBackground walks
 * the screen's playlist. It clears stale cached flags, starts queued downloads and sets the
 * PLAYING, STREAMING, PAUSED or STOPPED state from the bound audio service, and returns whether
 * any record was written. onPostExecute runs on the UI thread and calls notifyDataSetChanged on
 * the list adapter when that result is true. The radio field must be set before execute, because
 * both methods dereference it.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask8 extends AsyncTask {
    Radio72163 radio;

    /**
     * Cancellation needs no cleanup here, since AsyncTask does not call onPostExecute for a
     * cancelled task.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        if (!isCancelled() && bool.booleanValue()) {
            // A missing adapter is skipped, so a pass that finishes before the list has an adapter
            // has no effect.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to check, and the result is false.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }
            changed = false;
        } else {
            boolean hasReadStorage = FileUtils.isExternalStorageReadable();
            boolean hasWriteStorage = FileUtils.isExternalStorageWritable();
            // When the playback service is bound, cache states are also synced with what it plays;
            // otherwise only the stored flags are checked.
            if (this.radio.audioService != null) {
                boolean isSamePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                // When the service holds another playlist, the empty item is compared instead;
                // state is taken from the service only when isSamePlaylist is also true.
                AudioItem currentItem = isSamePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // isCancelled is checked on each step, so a cancelled pass stops early, while
                // changes already written stay.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String trackId = item.getUri();
                        boolean isCurrentTrack = item.isSameAs(currentItem);
                        if (this.radio.audioCacheService.isCached(trackId)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(trackId);
                            // The cached flag is dropped when storage cannot be read, or when
                            // the track's cached file is gone.
                            if (cacheItem.isFlagged() && (!hasReadStorage || !this.radio.isCached(trackId))) {
                                this.radio.audioCacheService.setFlag(trackId, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued track starts downloading only if storage is writable and
                            // the item is cacheable and not a live stream.
                            if (hasWriteStorage && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isSamePlaylist || !isCurrentTrack)) {
                                // A PLAYING or STREAMING record for a track that is not the
                                // service's current track here is reset to STOPPED. For example,
                                // after playback moves from track 2 to track 3, the record for
                                // track 2 becomes STOPPED.
                                this.radio.audioCacheService.setState(trackId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the track has a cache record. It sets changed
                        // on every pass while the current track is playing or paused, so the list
                        // refreshes each time.
                        if (isSamePlaylist && isCurrentTrack) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(trackId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setState(trackId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(trackId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String trackId = item.getUri();
                        if (this.radio.audioCacheService.isCached(trackId)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(trackId);
                            if (cacheItem.isFlagged() && (!hasReadStorage || !this.radio.isCached(trackId))) {
                                this.radio.audioCacheService.setFlag(trackId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }
}
