/*
 * Reconciles the cache service's records with Radio20183's playlist on a background thread and
 * refreshes the list adapter when anything changed. doInBackground walks the playlist: it clears
 * flags whose files aren't readable, starts queued downloads, stops stale play states and writes
 * the current item's state from the audio service. It returns a Boolean that onPostExecute acts
 * on. The radio field must be assigned before execute, since the constructor leaves it null.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask1 extends AsyncTask {
    Radio20183 radio;

    CacheSyncTask1() {
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        Playlist playlist;
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            playlist = this.radio.playlist;
            boolean hasCacheService = this.radio.audioCacheService != null;
            changed = false;
        } else {
            boolean isExternalStorageReadable = FileUtils.isExternalStorageReadable();
            boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();
            if (this.radio.audioService != null) {
                // States follow the service only when both show the same playlist; otherwise
                // isCurrent is tested against AudioItem.empty().
                boolean inServicePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem currentItem = inServicePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // isCancelled is checked on each step, so a cancel stops the walk part way and
                // updates already made stay.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.radio.audioCacheService.isCached(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                            // Cached flags are cleared unless storage is readable and the cached file
                            // exists.
                            if (cacheItem.isFlagged() && !(isExternalStorageReadable && this.radio.isCached(url))) {
                                this.radio.audioCacheService.setFlag(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only if storage is writable, the
                            // item is cacheable and it is not a live stream. startDownload does
                            // not set changed.
                            if (isExternalStorageWritable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inServicePlaylist || !isCurrent)) {
                                this.radio.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item gets STREAMING or PLAYING while playing and PAUSED
                        // while paused, even if its URL had no cache record. Other service states
                        // leave it alone.
                        if (inServicePlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the flag rule runs, and no states change.
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.radio.audioCacheService.isCached(url) && this.radio.audioCacheService.getItem(url).isFlagged()
                                && !(isExternalStorageReadable && this.radio.isCached(url))) {
                            this.radio.audioCacheService.setFlag(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // Nothing is redrawn after a cancel or when no record changed, and a null adapter is
        // skipped.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
