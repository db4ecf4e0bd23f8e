/*
 * Moves the given ScrollView to x 0 and y radio.trackInfoScrollY, using the value the radio holds
 * when this runs.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToBottomTask20173 implements Runnable {
    final Radio20173 radio;
    final ScrollView scrollView;

    ScrollToBottomTask20173(Radio20173 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

	@Override
	public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
