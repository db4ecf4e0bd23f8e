/*
 * Clears Radio20171's showingTrackInfo flag when any dialog button is clicked; the button index is
 * ignored.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
	final Radio20171 radio;
	
	DismissClickListener(Radio20171 radio)
	{
		this.radio = radio;
	}
	
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
		radio.showingTrackInfo = false;
	}
}
