/*
 * Holds lookup tables that map the ordinal of a PlaylistStatus, PlaybackState or RepeatMode
 * constant to a small case number starting at 1, used for switching on those enums. Ordinals not
 * listed stay 0. For example, Paused maps to 4.
 */
package com.mivorio.dev130378.app241568;

final class SwitchMapHolder 
{
	static final int[] storageErrorMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static 
	{
		// Each entry has its own try, so a constant missing at run time raises NoSuchFieldError
		// that is caught, leaving that slot 0 while the rest still fill in.
		try 
		{
			storageErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try 
		{
			storageErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		try 
		{
			storageErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
		
		playbackStateMap = new int[PlaybackState.values().length];
		
		try 
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try 
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		try 
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
		
		try 
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) { }
		
		repeatModeMap = new int[RepeatMode.values().length];
		
		try 
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try 
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		try 
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
	}
}
