/*
 * Reconciles the audio cache service's records with the radio's playlist on a background thread,
 * then redraws the list if any record changed. doInBackground walks the playlist in order and
 * checks for cancellation before each item. Every flag or state it writes back makes the result
 * dirty, and onPostExecute receives that Boolean on the UI thread. With a bound audio service it
 * also resets stale play states, starts queued downloads and records the current item's live
 * state; without one it only checks flags.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask20172 extends AsyncTask<Object, Object, Object> {
    /**
     * Must be assigned before execute, because doInBackground and onPostExecute both read it
     * without a null check.
     */
    Radio20172 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dirty = false;

        // If either field is missing, nothing is checked and false is returned, so the adapter is
        // not refreshed.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            // Storage is probed once per run, not once per item.
            final boolean externalRead = FileUtils.isExternalStorageReadable();
            final boolean externalWrite = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null) {
                final boolean activeList = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                // When the player holds a different playlist, playing is the empty item, so no row
                // counts as active.
                final AudioItem playing = (activeList) ? radio.audioService.getCurrentItem() : AudioItem.empty();
                for (int ii = 0, idMax = radio.playlist.size(); (ii < idMax) && !isCancelled(); ii++) {
                    AudioItem item = radio.playlist.getItem(ii);
                    if (item != null) {
                        String id = item.getUri();
                        final boolean active = item.isSameAs(playing);
                        boolean cached = radio.audioCacheService.isCached(id);
                        if (cached) {
                            CacheItem cine = radio.audioCacheService.getItem(id);
                            if (cine.isFlagged()) {
                                // A flag survives only if external storage is readable and
                                // radio.isCached confirms the item; otherwise the flag is cleared.
                                boolean ok = externalRead && radio.isCached(id);
                                if (!ok) {
                                    radio.audioCacheService.setFlag(id, false);
                                    dirty = true;
                                }
                            }
                            CacheState state = cine.getState();
                            // Example: QUEUED with writable storage takes the download branch.
                            // QUEUED with unwritable storage, or any other state, takes the
                            // stale-state check.
                            if (!externalWrite || (state != CacheState.QUEUED)) {
                                if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                    // A PLAYING or STREAMING record for anything other than the
                                    // player's current item is reset to STOPPED.
                                    if (!activeList || !active) {
                                        radio.audioCacheService.setState(id, CacheState.STOPPED);
                                        dirty = true;
                                    }
                                }
                            } else {
                                if (item.isCacheable()) {
                                    if (!item.getTrackType().isLiveStream()) {
                                        // Only cacheable, non-live items are downloaded, and
                                        // starting a download does not set dirty.
                                        radio.audioCacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            }
                        }

                        // Runs whether or not the item was cached, so the current item's state is
                        // rewritten on every pass. A player that is neither playing nor paused
                        // leaves the record as it is.
                        if (activeList && active) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(id, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    radio.audioCacheService.setState(id, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(id, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound player only the flag check runs, and states are left untouched.
                for (int ii = 0, idMax = radio.playlist.size(); (ii < idMax) && !isCancelled(); ii++) {
                    AudioItem item = radio.playlist.getItem(ii);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.audioCacheService.isCached(id)) {
                            CacheItem cine = radio.audioCacheService.getItem(id);
                            if (cine.isFlagged()) {
                                boolean ok = externalRead && radio.isCached(id);
                                if (!ok) {
                                    radio.audioCacheService.setFlag(id, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(dirty);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        // A cancelled task, or a run that changed nothing, leaves the list as drawn.
        if (!isCancelled() && dirty) {
            BaseAdapter lsa = (BaseAdapter) radio.getListAdapter();
            if (lsa != null) {
                lsa.notifyDataSetChanged();
							}
						}
					}

    @Override
    protected final void onCancelled() {
    }
}
