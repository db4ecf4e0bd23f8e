/*
 * Runnable that removes dialog 3 from Radio72157 and shows a long toast with the
 * unable_to_get_track_info text.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable2 implements Runnable {
	final Radio72157 radio;

	ShowTrackInfoErrorRunnable2(Radio72157 radio) {
		this.radio = radio;
	}

	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
