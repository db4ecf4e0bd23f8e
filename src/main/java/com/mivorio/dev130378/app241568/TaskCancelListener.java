/*
 * Listens for cancellation of a Radio72157 dialog. When a trackInfoLoader exists, it cancels it
 * via cancel(true), resets loading flags and track info and removes dialog 3.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Radio72157 radio;

	TaskCancelListener(Radio72157 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no loader, cancelling does nothing and dialog 3 stays.
		if(this.radio.trackInfoLoader != null) {
			this.radio.trackInfoLoader.cancel(true);
			this.radio.resetLoadingFlags();
			this.radio.clearTrackInfo();
			this.radio.removeDialog(3);
		}

	}
}
