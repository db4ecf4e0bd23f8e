/*
 * Holds three static tables that map enum constants to case numbers. The PlaylistStatus errors map
 * to 1 to 3, the PlaybackState values to 1 to 4, and the RepeatMode values to 1 to 3. Each table
 * is indexed by ordinal and sized by its enum's values().length, so every constant has a slot, and
 * slots not assigned here stay 0. Example: the slot at PlaybackState.Paused.ordinal() holds 4.
 */
package com.mivorio.dev130378.app241568;

final class SwitchMapsA {
    /**
     * Sized and indexed by PlaylistStatus constants.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$StorageStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode;

    static {
        // Each store has its own try, so a constant missing at run time raises a caught
        // NoSuchFieldError, leaves its slot at 0 and lets the rest of the table fill.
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
