/*
 * Restores the Radio20170 track-info scroll position by moving the ScrollView to x 0 and y
 * trackInfoScrollY.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable
{
	final Radio20170 radio;
	final ScrollView scrollView;

	ScrollToBottomRunnable2(Radio20170 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
