/*
 * Reconciles the activity's playlist with the cache service on a background thread and returns
 * true when it changed any cached flag or state, so onPostExecute can redraw the list. Flags are
 * cleared when storage is unreadable or radio.isCached rejects the uri. When the audio service is
 * bound, queued items are handed to the downloader, stale PLAYING or STREAMING entries are
 * stopped, and the current track's state is copied from the service. The radio field must be
 * assigned before execute, since doInBackground reads its playlist and services directly.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task to sync playlist with cache service.
 */
final class CacheSyncTask9 extends AsyncTask<Void, Void, Boolean> {

    // Parent activity reference to access service connection and UI
    Radio72164 radio;

    @Override
    protected Boolean doInBackground(Void... params) {
        // No playlist or no cache service means there is nothing to reconcile, so false is
        // returned and the list is not refreshed.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return false;
        }
        boolean changed = false;
        // Both storage checks are taken once, before the loop, and apply to every item of this
        // run.
        boolean storageRead = FileUtils.isExternalStorageReadable();
        boolean storageWrite = FileUtils.isExternalStorageWritable();
        boolean isCurrentPlaylist = false;
        if (radio.audioService != null) {
            // The playlist counts as current only when the service reports the same playlist;
            // otherwise currentTrack comes from AudioItem.empty().
            isCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem currentTrack = (isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty());
            int count = radio.playlist.size();
            // The loop ends early once the task is cancelled; service calls made before that are
            // kept.
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem item = radio.playlist.getItem(index);
                if (item != null) {
                    String id = item.getUri();
                    // isCurrent is only acted on together with isCurrentPlaylist, so its value for
                    // another playlist does not matter.
                    boolean isCurrent = item.isSameAs(currentTrack);
                    if (radio.audioCacheService.isCached(id)) {
                        CacheItem ci = radio.audioCacheService.getItem(id);
                        // Clears the cached flag unless storage is readable and the file is accessible
                        if (ci.isFlagged() && !(storageRead && radio.isCached(id))) {
                            radio.audioCacheService.setFlag(id, false);
                            changed = true;
                        }
                        CacheState state = ci.getState();
                        // Starts queued downloads when storage is writable
                        if (storageWrite && state == CacheState.QUEUED) {
                            // Live streams and non-cacheable items are never queued for download,
                            // even when storage is writable.
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                radio.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        // Stops active states of tracks that are not the current one
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: a STREAMING entry for track 3 while track 1 is current is
                            // set to STOPPED and marks the run as changed.
                            if (!isCurrentPlaylist || !isCurrent) {
                                radio.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Syncs the state of the current track with the audio service
                    if (isCurrentPlaylist && isCurrent) {
                        // Runs whether or not the item was in the cache, and the streaming check
                        // comes first so a playing stream is stored as STREAMING, not PLAYING; if
                        // the service is neither playing nor paused, nothing is written.
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setState(id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setState(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setState(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without the audio service only flag cleanup is possible, because the current track
            // cannot be known.
            int count = radio.playlist.size();
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem item = radio.playlist.getItem(index);
                if (item != null) {
                    String id = item.getUri();
                    if (radio.audioCacheService.isCached(id)) {
                        CacheItem ci = radio.audioCacheService.getItem(id);
                        // Clears the cached flag unless storage is readable and the file is accessible
                        if (ci.isFlagged() && !(storageRead && radio.isCached(id))) {
                            radio.audioCacheService.setFlag(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // Skipping a cancelled or unchanged run avoids redrawing the list for nothing.
        if (isCancelled() || !changed.booleanValue()) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing needs undoing on cancel, since the ui is only touched in onPostExecute.
     */
    @Override
    protected void onCancelled() {
    }
}
