package com.mivorio.dev130378.app241568;

/**
 * The StateListener is notified about state changes in a CacheItem.
 */
public interface StateListener {
	/**
	 * Called when a state change occurs.
	 */
	void onStateChanged(String url, CacheState state);
}
