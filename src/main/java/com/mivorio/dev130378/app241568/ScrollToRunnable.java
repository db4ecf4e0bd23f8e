/*
 * Scrolls the given ScrollView to Radio20171's saved track-info offset, reading trackInfoScrollY
 * when run, not when built.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable 
{
	final Radio20171 radio;
	final ScrollView scrollView;
	
	ScrollToRunnable(Radio20171 radio, ScrollView scrollView) 
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	public final void run() 
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
