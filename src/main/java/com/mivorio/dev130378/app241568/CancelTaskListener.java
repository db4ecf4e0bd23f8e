/*
 * On dialog cancel, cancels Radio20171's pending task with interruption, clears the task and its
 * item, and removes dialog 3. With no pending task nothing happens.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Radio20171 radio;
	
	CancelTaskListener(Radio20171 radio)
	{
		this.radio = radio;
	}
	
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
