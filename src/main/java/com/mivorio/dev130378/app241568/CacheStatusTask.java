/*
 * Background task that walks the Radio20174 playlist and aligns the cache service's per-URL
 * records with storage and playback. Flagged entries are unflagged when external storage is
 * unreadable or the activity no longer finds the file cached. With a playback service present,
 * queued entries start downloading when storage is writable, stale PLAYING or STREAMING states
 * become STOPPED, and the current item gets STREAMING, PLAYING or PAUSED from the service.
 * doInBackground returns whether any record changed; onPostExecute then refreshes the list adapter
 * unless the task was cancelled.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
	/**
	 * Must be set before execute, since doInBackground and onPostExecute read it without a null
	 * check.
	 */
	Radio20174 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			boolean isExternalStorageReadable = FileUtils.isExternalStorageReadable();
			boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();
			if (radio.audioService != null) {
				// isPlaying means the service holds this same playlist, not that audio is running.
				boolean isPlaying = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				AudioItem currentItem = null;
				if (isPlaying) {
					currentItem = radio.audioService.getCurrentItem();
				} else {
					// With another playlist in the service, the empty item is compared instead;
					// equals is only used together with isPlaying, so nothing is marked current
					// then.
					currentItem = AudioItem.empty();
				}
				int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					// Cancellation is checked per item, so a cancelled run stops early and keeps
					// the changes already made.
					if (isCancelled()) {
						break;
					}
					AudioItem audioItem = radio.playlist.getItem(i);
					if (audioItem != null) {
						String url = audioItem.getUri();
						boolean equals = audioItem.isSameAs(currentItem);
						if (radio.audioCacheService.isCached(url)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(url);
							if (cacheItem.isFlagged()) {
								// When storage is unreadable, every flagged entry is unflagged,
								// because the file cannot be confirmed.
								if ((!isExternalStorageReadable)
										|| (!radio.isCached(url))) {
									changed = true;
									radio.audioCacheService.setFlag(url, false);
								}
							}
							CacheState state = cacheItem.getState();
							if ((isExternalStorageWritable)
									&& (state == CacheState.QUEUED)) {
								// Only cacheable items that are not live streams start
								// downloading; the others stay QUEUED.
								if ((audioItem.isCacheable())
										&& (!audioItem.getTrackType().isLiveStream())) {
									radio.audioCacheService.startDownload(
											audioItem.getUri(), false, false);
								}
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
									&& ((!isPlaying) || (!equals))) {
								// A PLAYING or STREAMING record for an item that is not the
								// service's current one is reset to STOPPED.
								changed = true;
								radio.audioCacheService.setState(url,
										CacheState.STOPPED);
							}
						}
						// The current item's state is set even without a cache record, and each
						// set counts as a change, so a playing or paused item refreshes the
						// adapter on every run.
						if ((isPlaying) && (equals)) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									changed = true;
									radio.audioCacheService.setState(url,
											CacheState.STREAMING);
								} else {
									changed = true;
									radio.audioCacheService.setState(url,
											CacheState.PLAYING);
								}
							} else if (radio.audioService.isPaused()) {
								changed = true;
								radio.audioCacheService.setState(url,
										CacheState.PAUSED);
							}
						}
					}
				}
			} else {
				// Without a playback service, only the flag check runs and states are left alone.
				int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					AudioItem audioItem = radio.playlist.getItem(i);
					if (audioItem != null) {
						String url = audioItem.getUri();
						if (radio.audioCacheService.isCached(url)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(url);
							if (cacheItem.isFlagged()) {
								if ((!isExternalStorageReadable)
										|| (!radio.isCached(url))) {
									changed = true;
									radio.audioCacheService.setFlag(url, false);
								}
							}
						}
					}
				}
			}
		} else {
			if (radio.playlist != null) {
				AudioCacheService cacheService = radio.audioCacheService;
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean wasChanged = (Boolean) result;
		// A cancelled or unchanged run leaves the list as it is.
		if ((!isCancelled()) && (wasChanged)) {
			BaseAdapter adapter = (BaseAdapter) radio
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
