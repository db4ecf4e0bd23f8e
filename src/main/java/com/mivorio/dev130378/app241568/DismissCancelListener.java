/*
 * Clears Radio20171's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
	final Radio20171 radio;
	
	DismissCancelListener(Radio20171 radio)
	{
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) 
	{
		radio.showingTrackInfo = false;
	}
}
