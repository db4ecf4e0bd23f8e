/*
 * Maps each constant of three enums to a fixed case number, counted from 1 in the order listed.
 */
package com.mivorio.dev130378.app241568;

// Ordinal lookup tables for switches over the app's enums.
final class EnumSwitchMaps {
    /**
     * Each table is sized from values().length, so a constant with no assignment keeps the default
     * 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode;

    static {
        // Each slot is set on its own, so a NoSuchFieldError for one constant leaves just that
        // slot at 0 and the class still initializes.
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // ERROR_LOADING maps to 2 whatever its ordinal is, so a switch on these numbers keeps
            // working when the enum's order changes.
            $SwitchMap$com$mivorio$dev130378$app241568$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        // The table is created here, before the writes that follow, because they index into it.
        $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {
        }
        $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e10) {
        }
    }
}
