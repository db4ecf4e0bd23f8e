/*
 * Scrolls the given ScrollView vertically to the activity's saved trackInfoScrollY; the horizontal
 * offset is always set to 0.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable
{
	final Radio20169 radio;
  final ScrollView scrollView;

	ScrollToBottomRunnable(Radio20169 radio, ScrollView scrollView)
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
