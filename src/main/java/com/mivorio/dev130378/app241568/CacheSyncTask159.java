/*
 * Runs one background pass that reconciles each playlist item's cache entry with external storage
 * and with the playback service. doInBackground walks the playlist, clearing flags on entries
 * whose files can't be read, starting downloads for queued entries, stopping entries that are no
 * longer current, and copying the service's play, stream or pause state onto the current item. It
 * returns whether any entry was marked changed. onPostExecute then redraws the activity's list on
 * the UI thread. The radio field is read without a null check, so it has to be assigned before the
 * task runs.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask159 extends AsyncTask {
    Radio72159 radio;

    protected final Object doInBackground(Object[] params) {
        boolean changed;
          // With no playlist or no cache service there is nothing to reconcile, and the result is
          // false.
          if (radio.playlist == null || radio.cacheService == null) {
              if (radio.playlist != null) ;
              changed = false;
          } else {
              // Storage availability is read once per pass and reused for every item.
              boolean storageReadable = FileUtils.isExternalStorageReadable();
              boolean storageWritable = FileUtils.isExternalStorageWritable();
              changed = false;
              // With a playback service the pass also syncs play states. Without one, the else
              // branch only clears unreadable flags.
              if (radio.audioService != null) {
                  boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                  AudioItem currentItem;
                      int count;
                      // If the service is playing another playlist, the current item is an empty
                      // one, so no entry counts as current and every PLAYING or STREAMING entry
                      // gets stopped.
                      if (samePlaylist)
                          currentItem = radio.audioService.getCurrentItem();
                      else
                          currentItem = AudioItem.empty();
                      count = radio.playlist.size();
                      // Cancellation is checked before each item so a cancelled pass stops early.
                      // Null items are skipped.
                      for (int i = 0; i < count && !isCancelled(); i++) {
                          AudioItem item = radio.playlist.getItem(i);
                          if (item == null) {
                              continue;
                          }

                          String key = item.getUri();
                          boolean isCurrent = item.isSameAs(currentItem);
                          if (radio.cacheService.isCached(key)) {
                              CacheItem cacheItem = radio.cacheService.getItem(key);
                              // A flagged entry loses its flag when storage is unreadable or the
                              // file isn't cached locally. Example: flagged, storage readable, not
                              // cached locally → flag cleared and changed set true.
                              if (cacheItem.isFlagged() && (!storageReadable || !radio.isCachedLocally(key))) {
                                  radio.cacheService.setFlag(key, false);
                                  changed = true;
                              }
                              CacheState state = cacheItem.getState();
                              // Queued entries start downloading only when storage is writable and
                              // the item is cacheable and not a live stream. Starting a download
                              // leaves changed untouched, so it alone does not redraw the list.
                              if (storageWritable && state == CacheState.QUEUED) {
                                  if (item.isCacheable() && !item.getTrackType().isLiveStream())
                                      radio.cacheService.startDownload(item.getUri(), false, false);
                              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                  // This is reached for an entry marked PLAYING or STREAMING that
                                  // isn't the service's current item of this playlist.
                                  radio.cacheService.setState(key, CacheState.STOPPED);
                                  changed = true;
                              }
                          }
                          // The current item follows the service, and this runs whether or not the
                          // item had a cache entry. Streaming wins over playing, paused applies
                          // only when not playing, and any other state leaves the entry as it is.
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
                          if (radio.cacheService.isCached(key) && radio.cacheService.getItem(key).isFlagged() && (!storageReadable || !radio.isCachedLocally(key))) {
                              radio.cacheService.setFlag(key, false);
                              changed = true;
                          }
                      }
                  }
              }
          }
          // The result is boxed so it can travel through the untyped AsyncTask to onPostExecute.
          return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task never redraws, and a missing adapter is simply skipped.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
