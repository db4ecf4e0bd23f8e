/*
 * Sets Radio72153's showingTrackInfo to false whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClearLoadingOnCancel implements DialogInterface.OnCancelListener
{
    final Radio72153 owner;
    
    ClearLoadingOnCancel(Radio72153 radio)
    {
        owner = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        owner.showingTrackInfo = false;
    }
}
