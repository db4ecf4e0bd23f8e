/*
 * Cancel listener that clears the Radio20174 showingTrackInfo flag, marking the track-info dialog
 * as closed.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Radio20174 radio;

	DialogCancelListener(Radio20174 activity) {
		radio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
