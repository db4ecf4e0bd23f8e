/*
 * Clears the radio's showingTrackInfo flag when the dialog this listener is attached to gets
 * cancelled.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener {
	final Radio72166 radio;

	RadioCancelListener(final Radio72166 caller) {
		this.radio = caller;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
