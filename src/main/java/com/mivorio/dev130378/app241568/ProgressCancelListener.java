/*
 * On cancel, stops the running metadataTask with interruption allowed, forgets it and pendingItem,
 * and removes dialog 3. If no task is set, cancelling changes nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio20169 radio;

	ProgressCancelListener(Radio20169 radio)
	{
    this.radio = radio;
  }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
    if (radio.metadataTask != null)
		{
      radio.metadataTask.cancel(true);
      radio.metadataTask = null;
      radio.pendingItem = null;
      radio.removeDialog(3);
    }
	}
}
