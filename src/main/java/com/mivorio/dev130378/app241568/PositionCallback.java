package com.mivorio.dev130378.app241568;

import android.view.View;

/**
 * Toggles Radio20169's current-time label each run, for a blinking display while paused.
 */
final class PositionCallback implements Runnable
{
	final Radio20169 radio;

	PositionCallback(Radio20169 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			// Each run inverts visibility, and the flag records what this run left, so two runs
			// make one blink.
			if (radio.timeHidden)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
