/*
 * Sets Radio72157's showingTrackInfo back to false when any button of its dialog is clicked; which
 * button is ignored.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClearLoadingClickListener implements DialogInterface.OnClickListener {
	final Radio72157 radio;

	ClearLoadingClickListener(Radio72157 radio) {
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		this.radio.showingTrackInfo = false;
	}
}
