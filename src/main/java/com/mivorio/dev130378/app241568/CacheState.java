package com.mivorio.dev130378.app241568;

/** State of a track in the download cache, and the player state the cache tasks mirror into it. */
public enum CacheState {
    /**
     * NONE to ERROR are download states; PLAYING to STOPPED mirror the player.
     */
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
