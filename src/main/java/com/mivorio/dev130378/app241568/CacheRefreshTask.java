/*
 * Reconciles the cache's per-item state with the playlist and the player in the background, then
 * refreshes the list adapter if anything changed. doInBackground walks the playlist, clearing
 * stale flags, starting queued downloads and correcting PLAYING, STREAMING and PAUSED states
 * against the audio service. It returns a Boolean that onPostExecute reads; cancellation stops the
 * walk between items and suppresses the refresh.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

	Radio72158 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean refreshNeeded = false;
		// Without a playlist or cache service there is nothing to check, so the result is false
		// and no refresh follows.
		if (radio.playlist == null || radio.audioCacheService == null) {
			return refreshNeeded;
		}
		// Storage status is read once per run, so every item in this pass sees the same readable
		// and writable values.
		final boolean extan_card_readable = FileUtils.isExternalStorageReadable();
		final boolean extan_card_writable = FileUtils.isExternalStorageWritable();
		final boolean player_service_bound = radio.audioService != null;
		if (player_service_bound) {
			// The service's current item counts only when the service holds this same playlist;
			// otherwise each item is compared against AudioItem.empty().
			final boolean playlist_matches = radio.playlist.isSameAs(radio.audioService.getPlaylist());
			final AudioItem current_playing = playlist_matches ? radio.audioService.getCurrentItem() : AudioItem.empty();
			final int count = radio.playlist.size();
			for (int i = 0; i < count; i++) {
				// Checked before each item so a cancel takes effect at the next item rather than
				// after the whole list.
				if (isCancelled()) {
					break;
				}
				final AudioItem aud_item = radio.playlist.getItem(i);
				if (aud_item != null) {
					final String url = aud_item.getUri();
					final boolean is_playing_this_item = aud_item.isSameAs(current_playing);
					final boolean is_this_cached = radio.audioCacheService.isCached(url);
					if (is_this_cached) {
						final CacheItem item = radio.audioCacheService.getItem(url);
						if (item.isFlagged()) {
							// The flag clears when storage is unreadable or the cached file is
							// gone; it stays set only while readable storage has the file.
							if (!(extan_card_readable && radio.isTrackCached(url))) {
								refreshNeeded = true;
								radio.audioCacheService.setFlag(url, false);
							}
						}
						final CacheState current_state = item.getState();
						// Queued downloads start only while storage is writable, and only for
						// cacheable items that are not live streams.
						if (extan_card_writable && current_state == CacheState.QUEUED) {
							//start queued
							if (aud_item.isCacheable() && !aud_item.getTrackType().isLiveStream()) {
								radio.audioCacheService.startDownload(aud_item.getUri(), false, false);
							}
						}
                        else {
							// A PLAYING or STREAMING state on an item the service is not playing
							// is reset to STOPPED, e.g. item 2 still marked PLAYING while the
							// service plays item 5.
							if (current_state == CacheState.PLAYING || current_state == CacheState.STREAMING) {
								//cancel spurious playing states
								if (!playlist_matches || !is_playing_this_item) {
									refreshNeeded = true;
									radio.audioCacheService.setState(url, CacheState.STOPPED);
								}
							}

						}
					}
					// Runs whether or not the item is cached and after the checks above, so the
					// current item's state comes from the service: streaming gives STREAMING,
					// other playback PLAYING, paused PAUSED, stopped leaves it as is.
					if (playlist_matches && is_playing_this_item) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								//streaming
								refreshNeeded = true;
								radio.audioCacheService.setState(url, CacheState.STREAMING);
							}
                            else {
								//playing
								refreshNeeded = true;
								radio.audioCacheService.setState(url, CacheState.PLAYING);
							}
						}
                        else {
							if (radio.audioService.isPaused()) {
								//paused
								refreshNeeded = true;
								radio.audioCacheService.setState(url, CacheState.PAUSED);
							}
						}
                        //else - stopped
					} //if is_playing_this_item
				}
			} //for each item
		}
        else {
			//player_service == null
			final int count = radio.playlist.size();
			// Without the audio service only the stale-flag check runs; play states are left
			// untouched.
			for (int i = 0; i < count; i++) {
				if (isCancelled()) {
					break;
				}
				final AudioItem aud_item = radio.playlist.getItem(i);
				if (aud_item != null) {
					final String url = aud_item.getUri();
					final boolean is_this_cached = radio.audioCacheService.isCached(url);
					if (is_this_cached) {
						final CacheItem item = radio.audioCacheService.getItem(url);
						if (item.isFlagged()) {
							if (!(extan_card_readable && radio.isTrackCached(url))) {
								refreshNeeded = true;
								radio.audioCacheService.setFlag(url, false);
							}
						}
					}
				}
			}
		}
		return refreshNeeded;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Even when doInBackground found changes, a cancelled task never notifies the adapter.
		boolean refreshNeeded = ((Boolean) result).booleanValue();
		if (!isCancelled()) {
			if (refreshNeeded) {
				BaseAdapter the_adapter = (BaseAdapter)radio.getListAdapter();
				if (the_adapter != null) {
					the_adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
