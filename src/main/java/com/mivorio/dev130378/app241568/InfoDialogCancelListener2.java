/*
 * When the attached dialog is cancelled, showingTrackInfo is reset to false on the Radio20170
 * activity.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class InfoDialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Radio20170 radio;

	InfoDialogCancelListener2(Radio20170 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
