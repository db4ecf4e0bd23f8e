/*
 * Runnable that scrolls the given view to the saved Radio20174 trackInfoScrollY, keeping x at 0,
 * so the track-info scroll position is restored.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	
	final Radio20174 radio;
	final ScrollView scrollView;

	ScrollRunnable(Radio20174 activity,
			ScrollView view) {
		radio = activity;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
