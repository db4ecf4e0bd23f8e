/*
 * When the loading dialog is cancelled, this interrupts the running track-info task, clears it and
 * the pending item, and removes dialog 3; with no task, it does nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
	final Radio20174 radio;

	LoadCancelListener(Radio20174 activity) {
		radio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
