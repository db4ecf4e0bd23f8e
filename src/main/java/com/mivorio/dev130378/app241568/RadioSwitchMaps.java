/*
 * Three static int tables, each sized to its enum's values() length and indexed by ordinal, turn
 * PlaylistStatus, PlaybackState and RepeatMode constants into numbers starting at 1. All filling
 * happens once, in the static block. Slots for constants not listed stay 0. Each assignment has
 * its own try, so a NoSuchFieldError for one constant skips only that slot and the rest are still
 * filled.
 */
package com.mivorio.dev130378.app241568;

// Ordinal lookup tables for switches over the enums.
final class RadioSwitchMaps {
	/**
	 * Sized and indexed by PlaylistStatus: ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1,
	 * 2 and 3, and every other status gets 0.
	 */
	static final int[] $SwitchMap$com$mivorio$dev130378$app241568$ErrorType = new int[PlaylistStatus.values().length];
	/**
	 * Filled below with Preparing 1, Stopped 2, Playing 3 and Paused 4; for example, if Paused had
	 * ordinal 3, index 3 would hold 4.
	 */
	static final int[] $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState;
	/**
	 * Filled below with OFF 1, ONE_TRACK 2 and ALL_TRACKS 3.
	 */
	static final int[] $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode;

	static {
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$mivorio$dev130378$app241568$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
