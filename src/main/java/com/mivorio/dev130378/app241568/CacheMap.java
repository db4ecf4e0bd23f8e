package com.mivorio.dev130378.app241568;

/**
 * The CacheMap is a client interface for getting and setting
 * {@link CacheItem}s for the {@link AudioCacheService}.
 */
public interface CacheMap {

	/**
	 * Get the cache item identified by the given key.
	 */
	CacheItem getItem(String key);

	/**
	 * Get the directory that the cache stores things in.
	 */
	String getDirectory();

	/**
	 * Set the StateListener that is notified about state changes of the
	 * cache items.
	 */
	void setListener(StateListener cacheListener);

	/**
	 * Set the progress of an item in the cache.
	 */
	void setProgress(String url, int i);

	/**
	 * Set both the progress and the state of an item in the cache.
	 */
	void setStatus(String key, int i, CacheState state);

	/**
	 * Set the state of a single item in the cache.
	 */
	void setState(String key, CacheState state);

	/**
	 * Set the saved path of an item in the cache.
	 */
	void setPath(String key, String path);

	/**
	 * Set the flag for a single item in the cache.
	 */
	void setFlag(String key, boolean b);

	/**
	 * Determine if the cache holds an item for the key (its file may not be saved yet).
	 */
	boolean isCached(String url);

	/**
	 * Determine if the item's file is saved in the cache (its flag is set).
	 */
	boolean isReady(String url);

	/**
	 * Get the state of a single item in the cache.
	 */
	CacheState getState(String key);

	/**
	 * Get the stored location associated with the cache item identified by
	 * the key.
	 */
	String getPath(String key);

	/**
	 * Get the file name associated with the cache item identified by the key.
	 */
	String getFileName(String key);

	/**
	 * Get the path that the cache item identified by the key is downloaded to.
	 */
	String getUrl(String key);
}
