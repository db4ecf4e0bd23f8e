/*
 * Holds three int tables for ErrorType, PlaybackState and RepeatMode. Each table is indexed by a
 * constant's ordinal and holds a case number from 1 upward. Each table is sized from
 * values().length, and any slot not written stays 0.
 */
package com.mivorio.dev130378.app241568;

// Maps enum constants to the case numbers used by switch statements.
final class EnumSwitchMaps2
{
    /**
     * This field initializer runs before the static block, because static initializers run in the
     * order they appear. The other two tables are created inside the block, just before their
     * entries are filled.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$ErrorType = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode;

    static
    {
        // Each entry has its own try, so a constant missing at run time throws NoSuchFieldError
        // for that entry only; its slot stays 0 and the remaining entries still fill.
        try
        {
            // For example, if ERROR_SAVING has ordinal 2, slot 2 holds 1. The case numbers follow
            // the order of these assignments, not the ordinals.
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // The table has to exist before the try blocks below write into it, or the first write
        // would throw NullPointerException.
        $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Sized from RepeatMode.values().length, so adding a constant grows the table, and its
        // slot reads 0 until an assignment for it is added.
        $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
