package com.mivorio.dev130378.app241568;

/** Player states; the names travel in AudioService's broadcasts and are parsed back with valueOf. */
public enum PlaybackState {
    /**
     * Renaming a constant breaks valueOf on names parsed back from broadcasts.
     */
    Preparing, Stopped, Playing, Paused
}
