/*
 * When the dialog is cancelled while Radio72153 has a currentTask, this cancels the task with
 * interruption allowed, clears currentTask and pendingItem, and removes dialog 3. With no task, a
 * cancel does nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener
{
    final Radio72153 owner;
    
    CancelLoadOnCancel(Radio72153 radio)
    {
        owner = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        if (owner.currentTask != null)
        {
            owner.currentTask.cancel(true);
            owner.currentTask = null;
            owner.pendingItem = null;
            owner.removeDialog(3);
        }
    }
}
