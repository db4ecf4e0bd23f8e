/*
 * When its dialog is cancelled, stops Radio72156's pendingLoader via cancel(true), clears the
 * loader and its pendingItem and removes dialog 3.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
	final Radio72156 radio;

	PlaybackCancelListener(Radio72156 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		 // Cancelling with no pending loader does nothing, so dialog 3 is not removed in that
		 // case.
		 if(this.radio.pendingLoader != null) {
			 this.radio.pendingLoader.cancel(true);
			 this.radio.pendingLoader = null;
			 this.radio.pendingItem = null;
			 this.radio.removeDialog(3);
		 }

	}
}
