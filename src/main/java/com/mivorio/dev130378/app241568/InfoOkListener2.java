/*
 * Any button click on the attached dialog resets Radio20170's showingTrackInfo flag to false,
 * whatever which holds.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class InfoOkListener2 implements DialogInterface.OnClickListener
{
	final Radio20170 radio;

	InfoOkListener2(Radio20170 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
