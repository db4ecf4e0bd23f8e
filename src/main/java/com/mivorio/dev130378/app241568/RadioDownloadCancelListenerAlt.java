/*
 * When the dialog is cancelled, this stops a running track-load task with interruption, forgets
 * the task and its pending item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class RadioDownloadCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Radio72167 radio;

	RadioDownloadCancelListenerAlt(final Radio72167 caller) {
		this.radio = caller;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if(this.radio.trackLoadTask != null) {
			this.radio.trackLoadTask.cancel(true);
			this.radio.trackLoadTask = null;
			this.radio.pendingTrackItem = null;
			this.radio.removeDialog(3);
		}

	}
}
