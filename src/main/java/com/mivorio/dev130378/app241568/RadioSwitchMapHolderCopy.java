/*
 * Holds three tables, filled once when the class loads, that map an enum constant's ordinal to a
 * fixed case number from 1 up. The number is bound by constant name, so it does not follow the
 * enum's order.
 */
package com.mivorio.dev130378.app241568;

final class RadioSwitchMapHolderCopy {
	/**
	 * Sized by PlaylistStatus and indexed by its constants' ordinals. Unassigned slots stay 0.
	 */
	static final int[] $SwitchMap$com$mivorio$dev130378$app241568$ErrorType = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev130378$app241568$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev130378$app241568$RepeatMode;

	static {
		// Each assignment has its own try, so a constant missing from the enum at load time is
		// skipped and the rest are still filled.
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app241568$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState = new int[PlaybackState.values().length];

		// Example: whatever ordinal Preparing has, that slot holds 1, and Paused's slot holds 4.
		try {
			$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app241568$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}

		$SwitchMap$com$mivorio$dev130378$app241568$RepeatMode = new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app241568$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

	}
}
