package com.mivorio.dev130378.app241568;

import java.io.Serializable;

/**
 * One entry of the download cache (AudioCacheMap): the downloaded file's path, the saved playback
 * progress, the flag that tells that the file is saved, and the download state.
 */
public final class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Never null, so an item from empty() can be read without null checks.
     */
    String path = "";
    int progress;
    boolean flag;
    /**
     * A new item is NONE until a download task sets another state.
     */
    CacheState state = CacheState.NONE;

    /** An item that the cache does not hold. */
    public static CacheItem empty() {
        // A fresh item: empty path, progress 0, flag false, state NONE.
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    /** True while the item's file is saved in the cache. */
    public boolean isFlagged() {
        return flag;
    }
}
