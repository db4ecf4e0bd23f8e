/*
 * Scrolls the given ScrollView to x 0 and the vertical offset in Radio72156.trackInfoScrollY, read
 * when the runnable runs rather than when it is created.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable {
	final Radio72156 radio;
	final ScrollView scrollView;

	ScrollToEndRunnable2(Radio72156 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
