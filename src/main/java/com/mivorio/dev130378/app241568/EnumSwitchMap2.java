/*
 * Builds int tables indexed by enum ordinal for PlaylistStatus, PlaybackState and RepeatMode,
 * mapping each listed constant to a fixed case number from 1 upward, while unlisted constants keep
 * 0. Each assignment sits in its own try block so that a constant missing at run time, which
 * raises NoSuchFieldError, skips only that entry and leaves the rest of the table filled.
 */
package com.mivorio.dev130378.app241568;

/**
 * Ordinal lookup tables for switches over StorageError, PlaybackState and RepeatMode.
 */
final class EnumSwitchMap2 {

    /**
     * Each table is sized from values().length, so every ordinal of the enum loaded at run time
     * has a slot.
     */
    static final int[] STORAGE_ERROR_MAP = new int[PlaylistStatus.values().length];
    /**
     * Assigned in the static block below; being final, each is set exactly once there.
     */
    static final int[] PLAYBACK_STATE_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        try {
            STORAGE_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            STORAGE_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            STORAGE_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        PLAYBACK_STATE_MAP = new int[PlaybackState.values().length];
        try {
            PLAYBACK_STATE_MAP[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAYBACK_STATE_MAP[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAYBACK_STATE_MAP[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAYBACK_STATE_MAP[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        REPEAT_MODE_MAP = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
