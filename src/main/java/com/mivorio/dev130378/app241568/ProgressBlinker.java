/*
 * Runnable that toggles the Radio20174 current-time view between visible and invisible, flipping
 * timeHidden each run; with a null view, nothing changes.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class ProgressBlinker implements Runnable {
	
	final Radio20174 radio;

	ProgressBlinker(Radio20174 activity) {
		radio = activity;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.timeHidden) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
