/*
 * Holds three tables, filled once when the class loads, that turn an enum constant's ordinal into
 * a fixed case number from 1 up. Code can then branch on an int that stays the same when the
 * enum's order changes. Each number is bound to a constant by name, not by position.
 */
package com.mivorio.dev130378.app241568;

final class RadioSwitchMapHolder {

    /**
     * Sized by PlaylistStatus and indexed by its constants' ordinals. Slots for constants not
     * assigned below stay 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$ErrorType =
            new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode;

    static {
        try {
            // Each assignment sits in its own try, so a constant missing from the enum at load
            // time raises NoSuchFieldError. That constant is skipped, and the other entries are
            // still set.
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()]
                    = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()]
                    = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()]
                    = 3;
        } catch (NoSuchFieldError ignored) { }

        // Example: whatever ordinal Paused has, that slot holds 4, and every unlisted constant
        // maps to 0.
        $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState =
                new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Preparing.ordinal()]
                    = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Stopped.ordinal()]
                    = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Playing.ordinal()]
                    = 3;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Paused.ordinal()]
                    = 4;
        } catch (NoSuchFieldError ignored) { }

        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that order.
        $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode =
                new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.OFF.ordinal()]
                    = 1;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ONE_TRACK.ordinal()]
                    = 2;
        } catch (NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()]
                    = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
