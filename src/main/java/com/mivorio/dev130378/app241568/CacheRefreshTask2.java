/*
 * Checks every item of the activity's playlist against the cache service on a background thread
 * and reports whether any cached flag or state was changed. Stale cached flags are cleared using
 * storage readability; when an audio service is present, queued downloads are also started,
 * playing states of other tracks are stopped, and the current track's state is copied from the
 * service. onPostExecute then refreshes the list adapter on the ui thread. Nothing here sets
 * radio, so it must be assigned before the task runs.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task to refresh cache status and fix cache flags/states.
 */
final class CacheRefreshTask2 extends AsyncTask<Void, Void, Boolean> {

    // Parent activity reference to access service connection and UI
    Radio72165 radio;

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean changed = false;
        // With no playlist or no cache service nothing is checked and the task returns false.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                if (radio.audioCacheService == null) {
                }
            }
        } else {
            // Storage availability is read once per run, so a change during the loop is only seen
            // by the next run.
            boolean storageRead = FileUtils.isExternalStorageReadable();
            boolean storageWrite = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // Checks if the service plays this playlist
                boolean playlistMatches = radio.playlist.b(radio.audioService.t());

                // Gets current track if on active playlist
                AudioItem currentItem = (playlistMatches ? radio.audioService.z() : AudioItem.a());

                int count = radio.playlist.c();

                changed = false;
                // isCancelled is checked on every pass so a cancelled task stops early; changes
                // already sent to the cache service stay applied.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.b(index);

                    if (item != null) {
                        java.lang.String uid = item.b();
                        // isCurrentItem only matters when playlistMatches is true: the stop branch
                        // and the current-track branch below both test playlistMatches too.
                        boolean isCurrentItem = item.a(currentItem);

                        if (radio.audioCacheService.isCached(uid)) {
                            CacheItem cacheInfo = radio.audioCacheService.getItem(uid);

                            // Clears the cached flag unless storage is readable and the file is accessible
                            if (cacheInfo.c() &&
                              !(storageRead && Radio72165.isItemAccessible(radio, uid))) {
                                radio.audioCacheService.setFlag(uid, false);
                                changed = true;
                            }

                            // Resumes queued downloads when storage is writable
                            CacheState state = cacheInfo.b();
                            // Because this is an if/else-if, a QUEUED item with unwritable storage
                            // matches neither branch and is left as it is.
                            if (storageWrite && state == CacheState.QUEUED) {
                                // A download starts only when l() is true and e().b() is false; it
                                // is passed item.b(), the same value held in uid.
                                if (item.l()) {
                                    if (!item.e().b()) {
                                        radio.audioCacheService.startDownload(item.b(), false, false);
                                    }
                                }
                            // Cleans up active states
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: a PLAYING item on a playlist other than the service's,
                                // or any other item on the same playlist, is set to STOPPED.
                                if (!playlistMatches || !isCurrentItem) {
                                    radio.audioCacheService.setState(uid, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // Now caches current track state
                        if (playlistMatches && isCurrentItem) {
                            // This step does not depend on isCached, so it also writes a state for
                            // items the cache did not report; when B() or C() is true, changed
                            // becomes true on every run, and when both are false the state is left
                            // alone.
                            if (radio.audioService.B()) {
                                if (radio.audioService.F()) {
                                    radio.audioCacheService.setState(uid, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setState(uid, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.C()) {
                                radio.audioCacheService.setState(uid, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service there is no current track to compare with, so only
                // flags are corrected and states stay untouched.
                int count = radio.playlist.c();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.b(index);
                    if (item != null) {
                        String uid = item.b();
                        if (radio.audioCacheService.isCached(uid)) {
                            CacheItem cacheInfo = radio.audioCacheService.getItem(uid);
                            // Only cleaning up flags
                            if (cacheInfo.c() &&
                              !(storageRead && Radio72165.isItemAccessible(radio, uid))) {
                                radio.audioCacheService.setFlag(uid, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // A cancelled task or a run with no changes leaves the list as it is, so rows are only
        // redrawn after a real update.
        if (!isCancelled() && changed.booleanValue()) {
            // The list adapter must be a BaseAdapter, since the cast would fail for any other
            // type.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * No cleanup is needed here because results reach the ui only through onPostExecute.
     */
    @Override
    protected void onCancelled() {
    }
}
