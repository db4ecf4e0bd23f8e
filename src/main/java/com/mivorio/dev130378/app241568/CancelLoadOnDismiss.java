/*
 * Runs from the dialog's cancel callback. If Radio72154 has a pendingLoader, it cancels the loader
 * with interruption allowed, calls access$5200 and access$4800 on the owner, then removes dialog
 * 3. Without a loader it does nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelLoadOnDismiss implements DialogInterface.OnCancelListener
{
    final Radio72154 owner;
    
    CancelLoadOnDismiss(Radio72154 radio)
    {
        owner = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        if (owner.pendingLoader != null)
        {
            owner.pendingLoader.cancel(true);
            Radio72154.access$5200(owner);
            Radio72154.access$4800(owner);
            owner.removeDialog(3);
        }
    }
}
