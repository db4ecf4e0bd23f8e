/*
 * Clears the radio's showingTrackInfo flag when any button of the dialog is clicked, whichever
 * button it was.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class RadioDialogOkListenerAlt implements DialogInterface.OnClickListener {
	final Radio72167 radio;

	RadioDialogOkListenerAlt(final Radio72167 caller) {
		this.radio = caller;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
