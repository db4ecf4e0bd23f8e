/*
 * When metadata is pending, cancelling interrupts pendingTask, clears it and pendingItem, and
 * removes dialog 3. Otherwise nothing happens.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener
{
	final Radio20170 radio;

	ProgressCancelListener2(Radio20170 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.pendingTask != null)
		{
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
