/*
 * Clears showingTrackInfo when the attached dialog is cancelled, so the activity no longer treats
 * the track info as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio20169 radio;

	InfoDialogCancelListener(Radio20169 radio)
	{
    this.radio = radio;
  }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
    radio.showingTrackInfo = false;
	}
}
