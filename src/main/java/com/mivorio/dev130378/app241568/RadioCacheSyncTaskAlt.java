/*
 * Runs in the background to bring each playlist item's cache entry in line with storage and with
 * what the audio service is playing, then refreshes the list adapter on the UI thread if anything
 * changed. doInBackground returns a Boolean change flag, and onPostExecute reads it. Both methods
 * reach the playlist, the services and the adapter only through the radio field.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTaskAlt extends AsyncTask {
	/**
	 * No constructor sets this, so the caller must assign it before execute.
	 */
	Radio72167 radio;

	@Override
    protected final Object doInBackground(final Object[] p) {
		boolean trackInfoShoutcast;
		boolean isCurrent = true;
		// With no playlist or no cache service, nothing is checked and false is returned, so the
		// list is not refreshed.
		if(!((radio.playlist == null) || (radio.audioCacheService == null))) {
			boolean extIsReadable = FileUtils.isExternalStorageReadable();
			boolean extIsWritable = FileUtils.isExternalStorageWritable();
			// Without an audio service, only stale flags are cleared and play states are left
			// untouched.
			if(radio.audioService == null) {
				int size = radio.playlist.size();
				boolean dataChanged = false;

				for(int i = 0; i < size; ++i) {
					// Checked before each item so a cancel ends the sweep early; changes already
					// made still count toward the result.
					if(this.isCancelled()) {
						break;
					}

					AudioItem item = radio.playlist.getItem(i);
					if(item != null) {
						String name = item.getUri();
						// A flag is cleared unless storage is readable and the cached file
						// exists.
						if(radio.audioCacheService.isCached(name) && (radio.audioCacheService.getItem(name).isFlagged()) && !(extIsReadable && radio.isCached(name))) {
							radio.audioCacheService.setFlag(name, false);
							dataChanged = true;
						}
					}
				}

				trackInfoShoutcast = dataChanged;
			} else {
				// isCurrent is false when the service holds a different playlist, and every
				// current-item step below also requires it.
				if(radio.playlist.isSameAs(radio.audioService.getPlaylist())) {
					isCurrent = true;
				} else {
					isCurrent = false;
				}

				AudioItem currentTrack = null;
				if(isCurrent) {
					currentTrack = radio.audioService.getCurrentItem();
				} else {
					currentTrack = AudioItem.empty();
				}
				int size = radio.playlist.size();
				boolean dataChanged = false;

				for(int i = 0; i < size; ++i) {
					if(this.isCancelled()) {
						break;
					}

					AudioItem item = radio.playlist.getItem(i);
					if(item != null) {
						String name = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentTrack);
						if(radio.audioCacheService.isCached(name)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(name);
							if(cacheItem.isFlagged() && !(extIsReadable && radio.isCached(name))) {
								radio.audioCacheService.setFlag(name, false);
								dataChanged = true;
							}

							CacheState state = cacheItem.getState();
							// A queued entry starts downloading only if storage is writable and
							// the item is cacheable and not a live stream.
							if(extIsWritable && state == CacheState.QUEUED) {
								if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
									radio.audioCacheService.startDownload(item.getUri(), false, false);
								}
							} else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !isCurrentItem)) {
								radio.audioCacheService.setState(name, CacheState.STOPPED);
								dataChanged = true;
							}
						}

						// The current item becomes STREAMING or PLAYING while the service plays
						// and PAUSED while it is paused; otherwise its state is left as it is.
						if(isCurrent && isCurrentItem) {
							if(radio.audioService.isPlaying()) {
								if(radio.audioService.isStreaming()) {
									radio.audioCacheService.setState(name, CacheState.STREAMING);
									dataChanged = true;
								} else {
									radio.audioCacheService.setState(name, CacheState.PLAYING);
									dataChanged = true;
								}
							} else if(radio.audioService.isPaused()) {
								radio.audioCacheService.setState(name, CacheState.PAUSED);
								dataChanged = true;
							}
						}
					}
				}

				trackInfoShoutcast = dataChanged;
			}
		} else {
			if(radio.playlist != null) {
				AudioCacheService service = radio.audioCacheService;
			}
			trackInfoShoutcast = false;
		}

		return new Boolean(trackInfoShoutcast);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object result) {
		Boolean changed = (Boolean)result;
		// This runs on the UI thread. A cancelled task or a false result leaves the list as it is.
		if(!this.isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}
}
