/*
 * Each run flips the current-time view between visible and invisible and inverts the shared
 * timeHidden flag to match; a null view leaves both unchanged.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable implements Runnable
{
	final Radio20171 radio;
	
	BlinkRunnable(Radio20171 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.currentTimeView != null)
		{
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
