/*
 * Builds three static lookup tables keyed by enum ordinal. Three PlaylistStatus errors map to 1 to
 * 3, four PlaybackState values to 1 to 4, and three RepeatMode values to 1 to 3. Every table has
 * one slot per constant of its enum, and any slot left unassigned reads 0. Example: reading the
 * slot at RepeatMode.ONE_TRACK.ordinal() gives 2.
 */
package com.mivorio.dev130378.app241568;

final class SwitchMapsB {
    /**
     * Sized and indexed by PlaylistStatus constants.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$StorageStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode;

    static {
        // Every assignment is guarded on its own, so a constant absent at run time throws a
        // NoSuchFieldError that is caught, its slot stays 0 and later entries are still filled.
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$StorageStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$StorageStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$StorageStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
