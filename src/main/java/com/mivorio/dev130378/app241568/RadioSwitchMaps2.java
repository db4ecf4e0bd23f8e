/*
 * Holds lookup tables that turn PlaylistStatus, PlaybackState and RepeatMode constants into small
 * ints for switch statements. Each nested class owns one array indexed by ordinal. Listed
 * constants get consecutive values starting at 1, and any constant not listed keeps 0, which falls
 * to a switch's default. Java builds each array the first time its MAP is accessed.
 */
package com.mivorio.dev130378.app241568;

/**
 * Pomocná trieda pre switch mapy.
 */
final class RadioSwitchMaps2 {
    private RadioSwitchMaps2() {
    }

    static final class CacheFileErrorMap {
        /**
         * The size comes from values() at run time, so every ordinal has a slot, even for
         * constants that no entry below mentions.
         */
        static final int[] MAP = new int[PlaylistStatus.values().length];
        static {
            // chýbajúca konštanta sa ignoruje
            try {
                MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
        }

        private CacheFileErrorMap() {
        }
    }

    static final class PlaybackStateMap {
        /**
         * Four constants are mapped, so a switch over this table uses cases 1 to 4.
         */
        static final int[] MAP = new int[PlaybackState.values().length];
        static {
            try {
                MAP[PlaybackState.Preparing.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                MAP[PlaybackState.Stopped.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                MAP[PlaybackState.Playing.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                MAP[PlaybackState.Paused.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
        }

        private PlaybackStateMap() {
        }
    }

    static final class RepeatModeMap {
        /**
         * A constant that throws NoSuchFieldError is only skipped. For example, without ONE_TRACK,
         * value 2 goes unused and ALL_TRACKS still maps to 3.
         */
        static final int[] MAP = new int[RepeatMode.values().length];
        static {
            try {
                MAP[RepeatMode.OFF.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
        }

        private RepeatModeMap() {
        }
    }
}
