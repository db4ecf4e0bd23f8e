/*
 * Scrolls the given ScrollView to x 0 and Radio72157.scrollY, using whatever value that field
 * holds when run is called.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToEndRunnableB implements Runnable {
	final Radio72157 radio;
	final ScrollView scrollView;

	ScrollToEndRunnableB(Radio72157 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		this.scrollView.scrollTo(0, this.radio.scrollY);
	}
}
