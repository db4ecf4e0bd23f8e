/*
 * Sets Radio72157's showingTrackInfo back to false when its dialog is cancelled, such as by the
 * back key or an outside touch.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClearLoadingCancelListener implements DialogInterface.OnCancelListener {
	final Radio72157 radio;

	ClearLoadingCancelListener(Radio72157 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialogInterface) {
		this.radio.showingTrackInfo = false;
	}
}
