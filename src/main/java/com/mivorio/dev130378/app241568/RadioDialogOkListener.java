/*
 * Clears the radio's showingTrackInfo flag when any button of the dialog is clicked, whichever
 * button it was.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class RadioDialogOkListener implements DialogInterface.OnClickListener {
	final Radio72166 radio;

	RadioDialogOkListener(final Radio72166 caller) {
		this.radio = caller;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
