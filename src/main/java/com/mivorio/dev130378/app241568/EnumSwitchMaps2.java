/*
 * Builds three ordinal-to-case tables with the same numbering as EnumSwitchMaps, so switches over
 * PlaylistStatus, PlaybackState and RepeatMode can index them by ordinal.
 */
package com.mivorio.dev130378.app241568;

final class EnumSwitchMaps2
{
	static final int[] playlistStatusMap;
	/**
	 * Indexed by PlaybackState ordinal: Preparing gives 1, Stopped 2, Playing 3 and Paused 4.
	 * Unlisted states read as 0.
	 */
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static
	{
		playlistStatusMap = new int[PlaylistStatus.values().length];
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
		// The table is sized from values(), so every ordinal is a valid index. OFF maps to 1,
		// ONE_TRACK to 2 and ALL_TRACKS to 3. A constant absent at run time leaves a 0 rather than
		// an out-of-bounds index.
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
