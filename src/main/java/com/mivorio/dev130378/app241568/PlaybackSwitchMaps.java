/*
 * Builds three lookup tables, filled once during class initialisation, that map ordinals of
 * PlaylistStatus, PlaybackState and RepeatMode to small case numbers. Each array is sized to its
 * enum's values(), so constants not listed keep 0. Every write sits in its own try block, so if a
 * named constant is absent at run time, the NoSuchFieldError leaves only that slot at 0 and the
 * rest still fill.
 */
package com.mivorio.dev130378.app241568;

/**
 * Switch maps for the StorageError, PlaybackState and RepeatMode enums.
 */
final class PlaybackSwitchMaps {
    /**
     * Example: ERROR_LOADING maps to 2, and any other PlaylistStatus not listed below maps to 0.
     */
    static final int[] STORAGE_ERROR_MAP = new int[PlaylistStatus.values().length];
    static final int[] PLAYBACK_STATE_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        try {STORAGE_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;} catch (NoSuchFieldError e) {}
        try {STORAGE_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;} catch (NoSuchFieldError e) {}
        try {STORAGE_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;} catch (NoSuchFieldError e) {}
        PLAYBACK_STATE_MAP = new int[PlaybackState.values().length];
        // Example: Preparing maps to 1 and Paused maps to 4, each at its own ordinal index.
        try {PLAYBACK_STATE_MAP[PlaybackState.Preparing.ordinal()] = 1;} catch (NoSuchFieldError e) {}
        try {PLAYBACK_STATE_MAP[PlaybackState.Stopped.ordinal()] = 2;} catch (NoSuchFieldError e) {}
        try {PLAYBACK_STATE_MAP[PlaybackState.Playing.ordinal()] = 3;} catch (NoSuchFieldError e) {}
        try {PLAYBACK_STATE_MAP[PlaybackState.Paused.ordinal()] = 4;} catch (NoSuchFieldError e) {}
        REPEAT_MODE_MAP = new int[RepeatMode.values().length];
        try {REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;} catch (NoSuchFieldError e) {}
        try {REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;} catch (NoSuchFieldError e) {}
        try {REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;} catch (NoSuchFieldError e) {}
    }
}
