/*
 * Click listener that clears the Radio20174 showingTrackInfo flag for any button, marking the
 * track-info dialog as closed.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

	final Radio20174 radio;

	DialogOkListener(Radio20174 activity) {
		radio = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
