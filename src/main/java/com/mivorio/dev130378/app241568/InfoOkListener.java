/*
 * A click on any dialog button, whichever one, resets showingTrackInfo to false on the Radio20169
 * activity.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener
{
	final Radio20169 radio;

	InfoOkListener(Radio20169 radio)
	{
    this.radio = radio;
  }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
    radio.showingTrackInfo = false;
	}
}
