/*
 * Runnable that toggles the Radio20175 current-time view between visible and invisible, flipping
 * timeHidden each run; with a null view, nothing changes.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class AltProgressBlinker implements Runnable {
	
	final Radio20175 radio;

	AltProgressBlinker(Radio20175 activity) {
		radio = activity;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.timeHidden) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
