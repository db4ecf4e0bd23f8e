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
	 * Determine if the item in the cache is fully saved.
	 */
	boolean isCached(String url);

	/**
	 * Determine if the item in the cache is ready for use.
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
	 * Get the URL associated to the cache item identified by the key.
	 */
	String getUrl(String key);
}
