package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Only acts when an info task exists, and then stops it, interrupting the worker if it is running.
 */
final class RadioDownloadCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Radio72167 radio;

	RadioDownloadCancelListenerAlt(final Radio72167 caller) {
		this.radio = caller;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if(this.radio.infoTask != null) {
			// Passing true lets the worker thread be interrupted.
			this.radio.infoTask.cancel(true);
			this.radio.resetInfoState();
			this.radio.clearTrackInfo();
			this.radio.removeDialog(3);
		}

	}
}
