/*
 * Scrolls the given ScrollView to the vertical offset in radio.trackInfoScrollY, read at run time,
 * with horizontal offset 0.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToBottomTask20172 implements Runnable {
    final Radio20172 radio;
    final ScrollView scrollView;

    ScrollToBottomTask20172(Radio20172 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

	@Override
	public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
