/*
 * When the dialog is cancelled, this stops a running info task with interruption, forgets the task
 * and its item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class RadioDownloadCancelListener implements DialogInterface.OnCancelListener {
	final Radio72166 radio;

	RadioDownloadCancelListener(final Radio72166 caller) {
		this.radio = caller;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if(this.radio.infoTask != null) {
			this.radio.infoTask.cancel(true);
			this.radio.infoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog(3);
		}

	}
}
