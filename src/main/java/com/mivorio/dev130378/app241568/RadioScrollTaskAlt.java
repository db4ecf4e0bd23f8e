/*
 * When run, scrolls the given view to the radio's saved trackInfoScrollY at the left edge.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class RadioScrollTaskAlt implements Runnable {
	final Radio72167 radio;
	final ScrollView view;

	RadioScrollTaskAlt(final Radio72167 caller, final ScrollView scrollView) {
		this.radio = caller;
		this.view = scrollView;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, radio.trackInfoScrollY);
	}
}
