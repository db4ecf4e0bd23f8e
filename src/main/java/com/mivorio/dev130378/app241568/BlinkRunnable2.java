/*
 * Each run flips Radio20172's current-time label between visible and invisible and records the new
 * state in timeHidden; a null view makes it a no-op.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
	final Radio20172 radio;
	
	BlinkRunnable2(Radio20172 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.timeHidden)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.timeHidden = !radio.timeHidden;
		}
	}
}
