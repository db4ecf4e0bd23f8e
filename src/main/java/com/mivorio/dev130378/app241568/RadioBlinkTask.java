/*
 * Makes the current-time view blink: each run flips it between visible and invisible, and
 * timeHidden on the radio records which phase is showing.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class RadioBlinkTask implements Runnable {
	final Radio72167 radio;

	RadioBlinkTask(final Radio72167 caller) {
		this.radio = caller;
	}

	@Override
	public final void run() {
		if(radio.timeCurrentView != null) {
			if(radio.timeHidden) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.timeHidden = !radio.timeHidden;
		}

	}
}
