/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, with the
 * radio as context.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class RadioTrackErrorTask implements Runnable {
	final Radio72166 radio;

	RadioTrackErrorTask(final Radio72166 caller) {
		this.radio = caller;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
