/*
 * Holds three lookup tables, one per enum, that turn a constant's ordinal into a small case number
 * for switch statements over PlaylistStatus, PlaybackState and RepeatMode.
 */
package com.mivorio.dev130378.app241568;

final class EnumSwitchMaps
{
  /**
   * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING
   * 3. Every other constant stays 0, which matches no numbered case.
   */
  static final int[] playlistStatusMap;
  static final int[] playbackStateMap;
  static final int[] repeatModeMap;

  static
  {
    playlistStatusMap = new int[PlaylistStatus.values().length];
    // Each assignment has its own try. A constant missing from the enum at run time throws
    // NoSuchFieldError, which leaves only that slot at 0 and lets the rest of the table fill in.
    try
    {
        playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) { }
    try
    {
        playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) { }
    try
    {
        playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) { }
    playbackStateMap = new int[PlaybackState.values().length];
    try
    {
        playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
        playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
        playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
        playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    repeatModeMap = new int[RepeatMode.values().length];
    try {
      repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try {
      repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try {
      repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
