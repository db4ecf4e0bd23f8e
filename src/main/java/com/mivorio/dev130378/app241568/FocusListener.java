package com.mivorio.dev130378.app241568;

/*
 * Receives audio focus changes from AudioFocusHelper.
 */
public interface FocusListener {
	// we gained focus
	void onFocusGained();

	// we lost focus
	void onFocusLost(boolean transientFocus);
}
