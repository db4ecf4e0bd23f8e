/*
 * Each run flips Radio20170's current-time label between visible and invisible, so repeated runs
 * make it blink.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class ProgressCallback implements Runnable
{
	final Radio20170 radio;

	ProgressCallback(Radio20170 radio)
	{
    this.radio = radio;
  }

	@Override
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
      // Flipped only when the label exists, so timeHidden keeps matching what is shown.
      radio.timeHidden = !radio.timeHidden;
    }
  }
}
