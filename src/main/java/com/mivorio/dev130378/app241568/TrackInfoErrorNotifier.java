/*
 * Runnable that closes dialog 3 on Radio20174 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {

	final Radio20174 radio;

	TrackInfoErrorNotifier(Radio20174 activity) {
		radio = activity;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
