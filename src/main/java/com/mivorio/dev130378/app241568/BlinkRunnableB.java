/*
 * Blinks Radio72158's timeCurrentView by flipping its visibility on each run, with timeHidden
 * deciding whether the next run shows or hides it.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnableB implements Runnable {
	final Radio72158 radio;

	BlinkRunnableB(Radio72158 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// A null view skips both the visibility change and the flag flip.
		if(this.radio.timeCurrentView != null) {
			if(this.radio.timeHidden) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			this.radio.timeHidden = !this.radio.timeHidden;
		}
	}
}
