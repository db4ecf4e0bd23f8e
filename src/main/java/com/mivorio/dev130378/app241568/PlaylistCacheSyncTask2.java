/*
 * Background pass that brings the audio cache service's records for Radio72156's playlist in line
 * with storage and playback. Each item with a cache entry has its flag cleared when storage is
 * unreadable or Radio72156.isCached reports false. When storage is writable, queued cacheable
 * non-live items start downloading, and stale PLAYING or STREAMING entries become STOPPED. The
 * service's current item then gets STREAMING, PLAYING or PAUSED. doInBackground returns whether
 * anything changed, and onPostExecute refreshes the adapter on the UI thread. radio has no
 * constructor and must be assigned before execute.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask2 extends AsyncTask {
	Radio72156 radio;

	protected final Object doInBackground(Object[] params) {
		boolean writable;
		int count;
		boolean changed;
		if(this.radio.playlist != null && this.radio.audioCacheService != null) {
			boolean readable = FileUtils.isExternalStorageReadable();
			writable = FileUtils.isExternalStorageWritable();
			String key;
			AudioItem currentItem;
			if(this.radio.audioService != null) {
				// When the service plays another playlist, currentItem is AudioItem.empty() and
				// includesServicePlaylist is false. Any PLAYING or STREAMING entry is then
				// stopped, and the state updates at the end of the loop are skipped.
				boolean includesServicePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				if(includesServicePlaylist) {
					currentItem = this.radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}

				count = this.radio.playlist.size();
				changed = false;

				// isCancelled is checked before each item, so cancelling stops the pass between
				// items; null items are skipped.
				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						key = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if(this.radio.audioCacheService.isCached(key)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
							// A cached item has its flag cleared when storage is unreadable
							// or when its cached file is gone.
							if(cacheItem.isFlagged() && (!readable || !Radio72156.isCached(this.radio, key))) {
								this.radio.audioCacheService.setFlag(key, false);
								changed = true;
							}

							CacheState state = cacheItem.getState();
							// A QUEUED entry starts downloading only on writable storage and only
							// for cacheable items that are not live streams; on unwritable storage
							// it falls to the else branch, which leaves it unchanged because it is
							// neither PLAYING nor STREAMING.
							if(writable && state == CacheState.QUEUED) {
								if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
									this.radio.audioCacheService.startDownload(item.getUri(), false, false);
								}
							} else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!includesServicePlaylist || !isCurrent)) {
								this.radio.audioCacheService.setState(key, CacheState.STOPPED);
								changed = true;
							}
						}

						// This applies even to items without a cache entry. A paused service gives
						// PAUSED, and a service that is neither playing nor paused leaves the
						// state as it was.
						if(includesServicePlaylist && isCurrent) {
							if(this.radio.audioService.isPlaying()) {
								if(this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setState(key, CacheState.STREAMING);
									changed = true;
								} else {
									this.radio.audioCacheService.setState(key, CacheState.PLAYING);
									changed = true;
								}
							} else if(this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setState(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a playback service only the flag check runs, and cache states are left
				// untouched.
				count = this.radio.playlist.size();
				changed = false;

				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						key = item.getUri();
						if(this.radio.audioCacheService.isCached(key)) {
							CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
							if(cacheItem.isFlagged() && (!readable || !Radio72156.isCached(this.radio, key))) {
								this.radio.audioCacheService.setFlag(key, false);
								changed = true;
							}
						}
					}
				}
			}
		} else {
			if(this.radio.playlist != null) {
				AudioCacheService cacheService = this.radio.audioCacheService;
			}

			// With no playlist or no cache service, the task reports no change.
			changed = false;
		}

		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		// A cancelled task or an unchanged result skips the adapter refresh.
		if(!this.isCancelled() && changed.booleanValue()) {
			 BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
			 if(adapter != null) {
				 adapter.notifyDataSetChanged();
			 }
		 }

	}
}
