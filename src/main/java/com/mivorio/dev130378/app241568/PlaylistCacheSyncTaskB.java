/*
 * Background pass over Radio72157's playlist that reconciles each item's audio cache record with
 * storage and playback. Complete entries lose their flag when external storage is unreadable or
 * isNewTrackTitle is false for the key. On writable storage, queued downloadable items whose
 * options are disabled start downloading, and PLAYING or STREAMING entries no longer current are
 * set to STOPPED. The service's current item is marked STREAMING, PLAYING or PAUSED. The boolean
 * result drives onPostExecute, which refreshes the list adapter on the UI thread. radio must be
 * set before execute.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTaskB extends AsyncTask {
	Radio72157 radio;

	protected final Object doInBackground(Object[] objects) {
		boolean notifyData = false;
		if(this.radio.playlist != null && this.radio.audioCacheService != null) {
			boolean externalReadable = FileUtils.isExternalStorageReadable();
			boolean externalWritable = FileUtils.isExternalStorageWritable();
			AudioItem currentItem;
			if(this.radio.audioService != null) {
				// If the local playlist does not include the service's, currentItem becomes
				// AudioItem.empty(), so every PLAYING or STREAMING entry is stopped and no
				// current-item state is written.
				boolean includesServicePlaylist = this.radio.playlist.includes(this.radio.audioService.getPlaylist());
				if(includesServicePlaylist) {
					currentItem = this.radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}

				int count = this.radio.playlist.getSize();
				boolean dirty = false;

				// The cancellation check runs before each item, so a cancelled task stops between
				// items; entries that are null are passed over.
				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						String key = item.getKey();
						boolean sameItem = item.isSameAs(currentItem);
						if(this.radio.audioCacheService.isCached(key)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
							// Only complete entries are checked; an incomplete entry keeps its
							// flag even on unreadable storage.
							if(cacheItem.isComplete() && (!externalReadable || !this.radio.isNewTrackTitle(key))) {
								this.radio.audioCacheService.setFlag(key, false);
								dirty = true;
							}

							CacheState state = cacheItem.getState();
							// When storage is not writable, a QUEUED entry reaches the else branch
							// and stays QUEUED, because that branch acts only on PLAYING or
							// STREAMING.
							if(externalWritable && state == CacheState.QUEUED) {
								if(item.isDownloadable() && !item.getOptions().isEnabled()) {
									this.radio.audioCacheService.startDownload(item.getKey(), false, false);
								}
							} else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!includesServicePlaylist || !sameItem)) {
								this.radio.audioCacheService.setState(key, CacheState.STOPPED);
								dirty = true;
							}
						}

						// This runs whether or not the item had a cache entry. Playing gives
						// STREAMING or PLAYING depending on isStreaming, paused gives PAUSED, and
						// any other service state changes nothing.
						if(includesServicePlaylist && sameItem) {
							if(this.radio.audioService.isPlaying()) {
								if(this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setState(key, CacheState.STREAMING);
									dirty = true;
								} else {
									this.radio.audioCacheService.setState(key, CacheState.PLAYING);
									dirty = true;
								}
							} else if(this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setState(key, CacheState.PAUSED);
								dirty = true;
							}
						}
					}
				}
				notifyData = dirty;
			} else {
				// With no playback service only the flag check runs; states stay as stored.
				int count = this.radio.playlist.getSize();
				boolean dirty = false;

				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						String key = item.getKey();
						if(this.radio.audioCacheService.isCached(key)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
							if(cacheItem.isComplete() && (!externalReadable || !this.radio.isNewTrackTitle(key))) {
								this.radio.audioCacheService.setFlag(key, false);
								dirty = true;
							}
						}
					}
				}
				notifyData = dirty;
			}
		} else {
			if(this.radio.playlist != null) {
				AudioCacheService cacheService = this.radio.audioCacheService;
			}
		}

		// Stays false when the playlist or cache service is missing.
		return Boolean.valueOf(notifyData);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean dirty = (Boolean)result;
		// A refresh happens only for a task that was not cancelled and that reported a change.
		if(!this.isCancelled() && dirty.booleanValue()) {
			 BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
			if(adapter != null) {
				 adapter.notifyDataSetChanged();
			 }
		 }
	}
}
