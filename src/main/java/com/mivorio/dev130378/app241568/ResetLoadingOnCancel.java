/*
 * Sets Radio72154's showingTrackInfo to false whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener
{
    final Radio72154 owner;
    
    ResetLoadingOnCancel(Radio72154 radio)
    {
        owner = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        owner.showingTrackInfo = false;
    }
}
