/*
 * Runs one background pass that brings cache entries for the activity's playlist in line with
 * storage and playback. For each item it drops flags on files that can't be read, starts queued
 * downloads when storage is writable, resets stale PLAYING or STREAMING entries to STOPPED, and
 * sets the service's current item to STREAMING, PLAYING or PAUSED. The pass returns true if any
 * entry was marked changed. onPostExecute then asks the list adapter to redraw. The radio field is
 * used without a null check and must be set before execute.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask160 extends AsyncTask {
    Radio72160 radio;

    protected final Object doInBackground(Object[] params) {
        boolean changed;
          // Without both a playlist and a cache service, the pass reports no change.
          if (radio.playlist == null || radio.cacheService == null) {
              if (radio.playlist != null) ;
              changed = false;
          } else {
              // Readability and writability are sampled once at the start, so a storage change
              // mid-pass is not seen until the next run.
              boolean storageReadable = FileUtils.isExternalStorageReadable();
              boolean storageWritable = FileUtils.isExternalStorageWritable();
              changed = false;
              // Only the branch with a playback service touches states. The else branch below just
              // clears flags.
              if (radio.audioService != null) {
                  boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                  AudioItem currentItem;
                      int count;
                      // If the service's playlist differs, an empty item stands in as current, so
                      // no entry matches and running entries are stopped.
                      if (samePlaylist)
                          currentItem = radio.audioService.getCurrentItem();
                      else
                          currentItem = AudioItem.empty();
                      count = radio.playlist.size();
                      // The loop exits as soon as the task is cancelled. Null items are skipped
                      // rather than ending the pass.
                      for (int i = 0; i < count && !isCancelled(); i++) {
                          AudioItem item = radio.playlist.getItem(i);
                          if (item == null) {
                              continue;
                          }

                          String key = item.getUri();
                          boolean isCurrent = item.isSameAs(currentItem);
                          if (radio.cacheService.isCached(key)) {
                              CacheItem cacheItem = radio.cacheService.getItem(key);
                              // Flags are kept only while storage is readable and isCached
                              // confirms the key. Failing either check clears the flag and marks
                              // the pass changed.
                              if (cacheItem.isFlagged() && (!storageReadable || !radio.isCached(key))) {
                                  radio.cacheService.setFlag(key, false);
                                  changed = true;
                              }
                              CacheState state = cacheItem.getState();
                              // When a queued entry is not downloadable (not cacheable, or a live
                              // stream), nothing happens. A started download does not count as a
                              // change.
                              if (storageWritable && state == CacheState.QUEUED) {
                                  if (item.isCacheable() && !item.getTrackType().isLiveStream())
                                      radio.cacheService.startDownload(item.getUri(), false, false);
                              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                  // This resets an entry still marked as running when it isn't the
                                  // current item of the service's playlist.
                                  radio.cacheService.setState(key, CacheState.STOPPED);
                                  changed = true;
                              }
                          }
                          // The current item's state is copied from the service even if it has no
                          // cache entry. If the service is neither playing nor paused, the state
                          // is left alone.
                          if (samePlaylist && isCurrent) {
                              if (radio.audioService.isPlaying()) {
                                  if (radio.audioService.isStreaming()) {
                                      radio.cacheService.setState(key, CacheState.STREAMING);
                                      changed = true;
                                  } else {
                                      radio.cacheService.setState(key, CacheState.PLAYING);
                                      changed = true;
                                  }
                              } else if (radio.audioService.isPaused()) {
                                  radio.cacheService.setState(key, CacheState.PAUSED);
                                  changed = true;
                              }
                          }
                      }
              } else {
                  changed = false;
                  int count = radio.playlist.size();
                  for (int i = 0; i < count && !isCancelled(); i++) {
                      AudioItem item = radio.playlist.getItem(i);
                      if (item != null) {
                          String key = item.getUri();
                          if (radio.cacheService.isCached(key) && radio.cacheService.getItem(key).isFlagged() && (!storageReadable || !radio.isCached(key))) {
                              radio.cacheService.setFlag(key, false);
                              changed = true;
                          }
                      }
                  }
              }
          }
          // The flag is wrapped in a Boolean for AsyncTask's Object-typed result.
          return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // After cancellation no redraw happens, even if entries changed before the loop stopped.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
