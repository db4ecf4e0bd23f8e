/*
 * Holds lookup tables that turn the ordinal of a PlaylistStatus, PlaybackState or RepeatMode
 * constant into a small case number for switch statements. Each table is sized by its enum's value
 * count, so any constant not listed maps to 0. Each assignment catches NoSuchFieldError, so the
 * class still loads when a listed constant is absent at run time, and that slot stays 0.
 */
package com.mivorio.dev130378.app241568;

final class SwitchMaps {
    /**
     * This table is indexed by PlaylistStatus ordinals: ERROR_SAVING gives 1, ERROR_LOADING 2,
     * ERROR_EXPANDING 3.
     */
    static final int $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[];
    static {
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e){}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e){}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e){}
        // Example: PlaybackState.Paused maps to 4, so a switch on it picks its fourth case. An
        // unlisted state would fall to the default path through 0.
        $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e){}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e){}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e){}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e){}
        // This array is created before its slots are filled. Each fill is guarded on its own, so
        // one missing constant doesn't skip the rest.
        $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e){}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e){}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e){}
    }
}
